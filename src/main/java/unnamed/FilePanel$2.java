/*
 * Acts as a one-shot resize listener for a scroll pane: on the first resize it reports the
 * viewport's width to the FilePanel, then unregisters itself so later resizes are ignored.
 */
package unnamed;

import javax.swing.JScrollPane;

final class FilePanel$2 extends java.awt.event.ComponentAdapter
{
    private FilePanel owner;

    FilePanel$2(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void componentResized(java.awt.event.ComponentEvent e)
    {
        // The cast requires that this listener is registered on a JScrollPane.
        JScrollPane scrollPane = (JScrollPane) e.getComponent();
        owner.viewportResized(scrollPane.getViewport().getSize().width);
        scrollPane.removeComponentListener(this);
    }
}
