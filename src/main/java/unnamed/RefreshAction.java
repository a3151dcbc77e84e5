/*
 * Defines a "Refresh" action with the refresh icon, description text and the R key code;
 * triggering it calls the panel's refresh.
 */
package unnamed;

import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

public final class RefreshAction extends BaseAction
{
    private FilePanel panel;

    protected RefreshAction(FilePanel panel)
    {
        super(StringUtil.tran("Refresh"), App.refreshIcon, StringUtil.tran("Refresh"), new Integer(KeyEvent.VK_R), "refresh_folder");
        this.panel = panel;
    }

    public final void actionPerformed(java.awt.event.ActionEvent evt)
    {
        panel.refresh();
    }


    public final boolean isEnabled()
    {
        // Enabled only while the panel has a current folder. This is checked on every call rather
        // than stored, so setEnabled cannot change the result.
        if (this.panel.getCurrentFolder() == null)
            return false;
        return true;
    }
}
