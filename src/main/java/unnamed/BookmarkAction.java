/*
 * Provides the Bookmark label and icon; its actionPerformed does nothing, and its enabled state is
 * worked out from the panel on each call.
 */
package unnamed;

import resources.bundle.StringUtil;

public final class BookmarkAction extends BaseAction
{
    private FilePanel panel;

    protected BookmarkAction(FilePanel panel)
    {
        super(StringUtil.tran("Bookmark"), App.bookmarkIcon, StringUtil.tran("Bookmark"), null, "bookmark");
        this.panel = panel;
    }


    public final void actionPerformed(java.awt.event.ActionEvent evt)
    {
        ; // not done here
    }


    /**
     * Override to set status on action depending on type of node/selection
     */
    public final boolean isEnabled()
    {
        // Disabled only when there is no current folder and no bookmarks: a panel with bookmarks
        // but no folder stays enabled. Because isEnabled is overridden, setEnabled cannot change
        // its result.
        if (this.panel.getCurrentFolder() == null && !this.panel.hasBookmarks())
            return false;
        return true;
    }
}
