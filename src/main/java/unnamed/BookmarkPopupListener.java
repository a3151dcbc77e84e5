/*
 * On a left-button press, activates the FilePanel, makes it the application's active panel and
 * focuses its table. It then rebuilds the bookmark menu and shows it just below the pressed
 * component, offset by the bookmark button's height.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

final class BookmarkPopupListener extends java.awt.event.MouseAdapter
{
    private FilePanel panel;


    BookmarkPopupListener(FilePanel panel)
    {
        super();
        this.panel = panel;
    }

    ////////////////////////////////////////////////////////////////////////
    // before pressing "bookmark" for example.
    ////////////////////////////////////////////////////////////////////////
    public final void mousePressed(MouseEvent e)
    {
        if (SwingUtilities.isLeftMouseButton(e))
        {
            // Ignored, like the disabled bookmark action, only with no current folder and no
            // bookmarks; saved bookmarks can be opened before a folder is shown.
            if (panel.getCurrentFolder() == null && !panel.hasBookmarks())
                return;
            this.panel.activate();
            App.getInstance().setActivePanel(panel);
            this.panel.table.requestFocus();
            this.panel.updateBookmarkMenu();
            this.panel.bookmarkPopup.show(e.getComponent(), 0, this.panel.bookmarkButton.getHeight());
        }
    }


    public final void mouseReleased(java.awt.event.MouseEvent e)
    {
        ;
    }
}
