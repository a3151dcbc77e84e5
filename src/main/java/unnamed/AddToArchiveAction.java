/*
 * Defines a menu action labelled "Add To Archive..." that passes its stored file to the panel's
 * addToArchive when triggered. The file is not inspected here and reaches addToArchive exactly as
 * given.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddToArchiveAction extends BaseAction
{
    private UploadSource file = null;

    private FilePanel panel;


    protected AddToArchiveAction(FilePanel panel, UploadSource file)
    {
        super(StringUtil.tran("Add To Archive") + "...", App.archiveIcon, null, null, "add_to_what_archive");
        this.panel = panel;
        this.file = file;
    }


    public final void actionPerformed(ActionEvent e)
    {
        panel.addToArchive(file);
    }

}
