/*
 * Supplies the translated "Actions" label, the actions icon, description text and the identifier
 * "actions" for an action whose own actionPerformed does nothing.
 */
package unnamed;

import resources.bundle.StringUtil;

public final class ActionsMenuAction extends BaseAction
{
    protected ActionsMenuAction(FilePanel panel)
    {
        super(StringUtil.tran("Actions"), App.actionsIcon, StringUtil.tran("Perform actions with the selected item"), null, "actions");
    }

    public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        ; // not done here
    }
}
