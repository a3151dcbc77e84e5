/*
 * Handles clicks for the FilePanel's search field. A click while text is present clears the text,
 * resets the filter to the now empty text, restores the search icon and reapplies the filter. A
 * click on an empty field only sets the search icon. The remaining MouseListener methods are
 * empty.
 */
package unnamed;

import java.awt.event.MouseEvent;

final class FilePanel$3 implements java.awt.event.MouseListener
{
    private FilePanel owner;

    FilePanel$3(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void mouseClicked(java.awt.event.MouseEvent e)
    {
        if (owner.searchField.getText().length() > 0)
        {
            owner.searchField.setText("");
            owner.setFilter(owner.searchField.getText());
            owner.searchField.setIcon(App.searchIcon);
            owner.applyFilter();
        }
        else
            owner.searchField.setIcon(App.searchIcon);
    }


    public final void mousePressed(MouseEvent e)
    {
        ;
    }


    public final void mouseReleased(MouseEvent e)
    {
        ;
    }


    public final void mouseEntered(MouseEvent e)
    {
        ;
    }


    public final void mouseExited(MouseEvent e)
    {
        ;
    }

}
