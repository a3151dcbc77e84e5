/*
 * Reacts to key releases in the search field. Escape resets type-ahead and sends focus back to the
 * table. Any other key shows the clear icon when text is present and reapplies the filter with the
 * current text, so filtering follows each keystroke.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class FilePanel$4 extends java.awt.event.KeyAdapter 
{
    private FilePanel owner;

    FilePanel$4(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void keyReleased (KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_ESCAPE)
        {
            owner.resetTypeAhead();
            owner.table.requestFocus();
        }
        else
        {
            if (owner.searchField.getText().length() > 0)
                owner.searchField.setIcon(App.clearIcon);
            owner.setFilter(owner.searchField.getText());
            owner.applyFilter();
        }
    }
}
