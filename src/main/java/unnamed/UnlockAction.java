/*
 * Defines an "Unlock" action that unlocks the archive of an archive panel and does nothing for any
 * other panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnlockAction extends BaseAction
{
    private FilePanel panel;


    protected UnlockAction(FilePanel panel)
    {
        super(StringUtil.tran("Unlock"), null, null, null, "resource_unlock");
        this.panel = panel;
    }


    public final void actionPerformed(ActionEvent e)
    {
        // The cast to ArchivePanel relies on isArchivePanel being true only for ArchivePanel
        // instances.
        if (this.panel.isArchivePanel())
            ((ArchivePanel) this.panel).getArchive().unlock();
    }

}
