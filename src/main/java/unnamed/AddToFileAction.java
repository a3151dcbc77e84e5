/*
 * Defines a menu action labelled with the target's name, such as Add to "backup.zip", that asks
 * the FilePanel to add its current selection to that file. The file must be non-null because its
 * name is read in the constructor.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddToFileAction extends BaseAction
{
    private UploadSource file = null;

    private FilePanel panel;


    protected AddToFileAction(FilePanel panel, UploadSource file)
    {
        super(StringUtil.tran("Add to") + " \"" + file.getName() + "\"", App.archiveIcon, null, null, "add_to_archive");
        this.panel = panel;
        this.file = file;
    }


    public final void actionPerformed(ActionEvent e)
    {
        panel.addSelectionTo(file);
    }
}
