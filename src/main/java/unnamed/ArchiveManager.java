package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The zip archives mounted as panels of the window, by path.
 */
public final class ArchiveManager {
    private static final Map mounted = new LinkedHashMap();

    private ArchiveManager() {
    }

    /** Shows the archive in its own panel, mounting it first if it is not yet. */
    public static synchronized ArchivePanel mount(File file) throws IOException {
        ArchivePanel panel = (ArchivePanel) mounted.get(file.getPath());
        if (panel == null) {
            panel = new ArchivePanel(new ZipArchive(file));
            mounted.put(file.getPath(), panel);
            App.getInstance().addPanel(panel);
        }
        App.getInstance().setActivePanel(panel);
        return panel;
    }

    public static synchronized void unmount(String path) throws IOException {
        ArchivePanel panel = (ArchivePanel) mounted.remove(path);
        if (panel != null) {
            App.getInstance().tabs.remove(panel);
            panel.getArchive().close();
        }
    }

    public static synchronized void unmountAll() throws IOException {
        for (Iterator it = new java.util.ArrayList(mounted.keySet()).iterator(); it.hasNext();)
            unmount((String) it.next());
    }
}
