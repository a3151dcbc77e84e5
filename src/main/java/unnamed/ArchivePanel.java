package unnamed;

import java.io.IOException;

/**
 * A file panel whose rows are the entries of a mounted zip archive.
 */
public class ArchivePanel extends FilePanel {
    private ZipArchive archive;

    public ArchivePanel(ZipArchive archive) {
        super(new java.io.File(archive.getFile().getPath()));
        this.archive = archive;
        refresh();
    }

    public ZipArchive getArchive() {
        return archive;
    }

    public boolean isArchivePanel() {
        return true;
    }

    public void refresh() {
        if (archive == null)
            return;
        try {
            rows = archive.entries();
        } catch (IOException e) {
            App.getInstance().getConsole(null).showError(e.getMessage());
        }
        applyFilter();
    }
}
