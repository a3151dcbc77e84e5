/*
 * Forwards an action event from whatever it is registered on to its FilePanel's onActionEvent,
 * ignoring the event's details.
 */
package unnamed;

final class FilePanel$1 implements java.awt.event.ActionListener
{
    private FilePanel owner;

    FilePanel$1(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        owner.onActionEvent();
    }
}
