/*
 * Provides one menu action per bookmark: the name serves as label and description, and triggering
 * the action opens that bookmark through the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class BookmarkItemAction extends BaseAction
{
    private String name;

    private FilePanel panel;


    protected BookmarkItemAction(FilePanel panel, String name)
    {
        // The identifier appends the name, so "home" becomes "bookmark_itemhome" and each bookmark
        // gets its own id.
        super(name, null, name, null, "bookmark_item"+name);
        this.panel = panel;
        this.name = name;
    }


    public final void actionPerformed(ActionEvent e)
    {
        panel.openBookmark(name);
    }
}
