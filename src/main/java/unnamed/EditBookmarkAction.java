/*
 * Defines a menu action labelled "Edit", with the identifier "bookmark_edit", that calls the
 * FilePanel's editBookmarks when triggered.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class EditBookmarkAction extends BaseAction
{
    private FilePanel panel;
    protected EditBookmarkAction(FilePanel panel)
    {
        super(StringUtil.tran("Edit"), null, null, null, "bookmark_edit");
        this.panel = panel;
    }


    public final void actionPerformed(ActionEvent e)
    {
        this.panel.editBookmarks();
    }
}
