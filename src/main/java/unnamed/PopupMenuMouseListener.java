/*
 * On a left-button press, makes the FilePanel the application's active panel, focuses its table,
 * rebuilds the actions menu and opens it just below the pressed component. Other buttons and all
 * releases do nothing.
 */
package unnamed;

import java.awt.event.MouseEvent;

final class PopupMenuMouseListener extends java.awt.event.MouseAdapter
{
    private FilePanel panel;

    PopupMenuMouseListener(FilePanel panel)
    {
        super();
        this.panel = panel;
    }

    public final void mousePressed(java.awt.event.MouseEvent e)
    {
        if (e.getButton() == MouseEvent.BUTTON1)
        {
            this.panel.activate();
            App.getInstance().setActivePanel(panel);
            this.panel.table.requestFocus();
            // The menu is rebuilt before show, so the popup opens with freshly built items.
            this.panel.updateActionsMenu();
            this.panel.actionsPopup.show(e.getComponent(), 0, this.panel.actionsButton.getHeight());
        }
    }


    public final void mouseReleased(java.awt.event.MouseEvent e)
    {
        ;
    }
}
