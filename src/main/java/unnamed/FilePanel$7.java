/*
 * Gives the FilePanel's table keyboard focus whenever the listened component is clicked.
 */
package unnamed;

import java.awt.event.MouseEvent;

final class FilePanel$7 extends java.awt.event.MouseAdapter
{
    private FilePanel owner;

    FilePanel$7(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void mouseClicked(MouseEvent e)
    {
        owner.table.requestFocus();
    }
}
