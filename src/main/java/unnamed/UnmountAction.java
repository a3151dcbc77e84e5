/*
 * Defines an "Unmount" action bound at construction to one archive file; triggering it asks the
 * panel to unmount that archive. Only the label is given to BaseAction, and the other four
 * arguments are null.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnmountAction extends BaseAction
{
    private RemoteFile archive = null;

    private FilePanel panel;


    protected UnmountAction(FilePanel panel, RemoteFile archive)
    {
        super(StringUtil.tran("Unmount"), null, null, null, null);
        this.panel = panel;
        this.archive = archive;
    }


    public final void actionPerformed(ActionEvent e)
    {
        panel.unmount(archive);
    }
}
