/*
 * Resets the FilePanel's type-ahead position whenever the listened component gains focus; losing
 * focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;

final class FilePanel$5 extends java.awt.event.FocusAdapter
{
    private FilePanel owner;

    FilePanel$5(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void focusGained(FocusEvent e)
    {
        owner.resetTypeAhead();
    }


    public final void focusLost(FocusEvent e)
    {
        ;
    }
}
