/*
 * Presents a Swing ListModel of files as table rows, one file per row. Its columns hold the file
 * object, size, type description, modification date and further attributes. The model listens to
 * the list and refreshes the whole table on any list change, so rows are always read straight from
 * the list rather than stored. The panel passed in fixes the mode once: an ArchivePanel makes
 * every row a RemoteFile, and any other panel makes rows UploadSource objects. The mode controls
 * the column count, the class of column 0 and which values getValueAt computes.
 */
package unnamed;

import java.util.Date;

/**
 * This model holds information about all the files in the dir/folder.
 */

public class FileTableModel extends javax.swing.table.DefaultTableModel implements javax.swing.event.ListDataListener {

    /**
     * Source of all rows; while it is null the table reports no rows.
     */
    protected javax.swing.ListModel model = null; // gets the data from here...

    protected FilePanel panel = null;

    /**
     * Set once in the constructor from the panel's type and never changed afterwards.
     */
    private boolean archiveMode = false;

    ////////////////////////////////////////////////////////////////////////

    /**
     * @param newModel the list of files shown in the table
     */
    public FileTableModel(javax.swing.ListModel newModel, FilePanel panel) {
        super();
        model = newModel;
        this.panel = panel;
        if (this.panel instanceof ArchivePanel)
            this.archiveMode = true;
        else
            this.archiveMode = false;

        // Listen to the model so that we get changes...
        newModel.addListDataListener(this);
    }

    public final FilePanel getPanel() {
        return panel;
    }

    ////////////////////////////////////////////////////////////////////////
    // Table model methods
    ////////////////////////////////////////////////////////////////////////

    // Return number of rows
    public int getRowCount() {
        if (model != null) {
            return model.getSize();
        }
        return 0;
    }

    // Return number of columns
    public int getColumnCount() {
        // The count comes from ColumnSettings, asked with true for ordinary file panels and false
        // for archive panels.
        return ColumnSettings.getInstance().getColumnCount(!archiveMode);
    }

    // Return Column Names
    public String getColumnName(int column) {
        // column must be a valid index into the shared App.columnNames array.
        return App.columnNames[column];
    }

    // Return data type for specified column- columns may display different objects
    public Class getColumnClass(int column) {
        // Matches getValueAt: column 1 is a Long size and column 3 a Date, columns 2 and 4 onward
        // are declared String, and column 0 reports RemoteFile or UploadSource by mode.
        switch (column) {
        case 0: { // column 0 holds the file object
            if (archiveMode)
                return RemoteFile.class;
            else
                return UploadSource.class;
        }
        case 1: {
            return Long.class;
        }
        case 2: {
            // file type description
            return String.class;
        }
        case 3: {
            return Date.class;
        }
        default: {
            return String.class;
        }
        }
    }

    // Return file's data depending on column
    public Object getValueAt(int inputRow, int col) {
        // Any exception while reading a cell, such as a bad row index or an element of the other
        // type, is printed and null is returned.
        try {
            if (archiveMode) {
                RemoteFile file = (RemoteFile)model.getElementAt(inputRow);
                switch (col) {
                case 0: {
                    return file;
                }
                // Directories have no size and get null; files get their size boxed as a Long.
                case 1: {
                    // size
                    if (file.isDirectory())
                        return null;
                    else
                        return new Long(file.getSize());
                }
                case 2: {
                    // file/directory type
                    return App.getInstance().getFileTypes().getDescription(file);
                }
                case 3: {
                    // last modified
                    return file.getLastModified();
                }
                case 4:
                {
                    return file.getLocalDirectory();
                }
                case 5:
                {
                    return file.getPath();
                }
                case 6: {
                    return file.getServer();
                }
                case 7: {
                    return file.getPermissions();
                }
                default: {
                    return null;
                }
                }
            }
            else {
                // In local mode a file that does not exist gets null for size, type, date and
                // permissions instead of being queried.
                UploadSource file = (UploadSource)model.getElementAt(inputRow);
                switch (col) {
                case 0: {
                    return file;
                }
                case 1: {
                    // size
                    if (!file.exists()) {
                        return null;
                    }
                    else if (file.isDirectory()) {
                        return null;
                    }
                    else {
                        return new Long(file.getSize());
                    }
                }
                case 2:
                {
                    // file/directory type
                    if (!file.exists())
                        return null;
                    else
                        return App.getInstance().getFileTypes().getDescription(file);
                }
                // Filesystem roots, as judged by the file chooser's FileSystemView, get no date;
                // files and non-root directories do.
                case 3:
                {
                    // last modified
                    if (!file.exists())
                        return null;
                    else if (file.isFile() || !App.getInstance().getFileChooser().getFileSystemView().isFileSystemRoot(file.getFile()))
                        return file.getLastModified();
                    else
                        return null;
                }
                // Columns 4 to 6 have no local value and fall to the default null; column 7 builds
                // a two-character flag string.
                case 7:
                {
                    // permission attributes
                    if (!file.exists())
                        return null;
                    else if (file.isFile() || !App.getInstance().getFileChooser().getFileSystemView().isFileSystemRoot(file.getFile())) {
                        // The first character is R when the file is not writable, else -, and the
                        // second is H when hidden, else -; a writable hidden file gives "-H", a
                        // read-only visible one "R-".
                        String sb = "";
                        if (!file.canWrite())
                            sb += "R";
                        else
                            sb += "-";
                        if (file.getFile().isHidden())
                            sb += "H";
                        else
                            sb += "-";
                        return sb;
                    }
                    else
                        return null;
                }
                default: {
                    return null;
                }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * inherit
     */
    public void contentsChanged(javax.swing.event.ListDataEvent dataEvent) {
        // Every list event, whatever interval it names, triggers a full refresh, so the table
        // re-reads the row count and all cells from the list.
        fireTableDataChanged();
    }

    /**
     * Added and removed intervals are not turned into row events; they refresh the whole table
     * just like contentsChanged.
     */
    public void intervalAdded(javax.swing.event.ListDataEvent dataEvent) {
        fireTableDataChanged();
    }

    public void intervalRemoved(javax.swing.event.ListDataEvent dataEvent) {
        fireTableDataChanged();
    }

}
