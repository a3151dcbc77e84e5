/*
 * Starts the application once with a new temporary home folder. Before each test it points a plain
 * file panel at a fresh folder holding three small text files and a docs folder. Tests drive Swing
 * components on the event thread through synthetic key and mouse events, button clicks queued with
 * invokeLater, and polling for new dialogs. A local HTTP server answers the update check.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The window as App.main opens it, driven through its components on the event thread. */
public class DesktopTest {
    /**
     * Holds the dialogs that dialog() has already returned, keyed by identity. It is static, so
     * each window is handed out once across all tests.
     */
    private static final Map handled = new IdentityHashMap();
    private File folder;
    private FilePanel panel;

    @BeforeClass
    public static void start() throws Exception {
        // App.main gets a new empty temporary folder as its one argument.
        App.main(new String[] { Files.createTempDirectory("home").toString() });
        // An empty task run with invokeAndWait returns only after the events that startup queued
        // ahead of it have run.
        edt(new Runnable() { public void run() {} });
    }

    @Before
    public void openFolder() throws Exception {
        folder = Files.createTempDirectory("panel").toFile();
        // With these names the table lists docs, then Apple.txt, b.txt and c1.txt, the order the
        // tests use as row numbers 0 to 3.
        write("b.txt", "bee");
        write("Apple.txt", "apple");
        write("c1.txt", "sea");
        new File(folder, "docs").mkdir();
        edt(new Runnable() {
            public void run() {
                panel = App.getInstance().getActivePanel();
                // An archive tab left active by an earlier test is replaced by the first tab,
                // which is the plain panel.
                if (panel.isArchivePanel())
                    App.getInstance().setActivePanel(panel = (FilePanel) App.getInstance().tabs.getComponentAt(0));
                panel.setFolder(folder);
            }
        });
    }

    private File write(String name, String text) throws Exception {
        File f = new File(folder, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static void edt(Runnable r) throws Exception {
        // Blocks the test thread until r has run on the event thread, and rethrows any failure of
        // r wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private List names() {
        List names = new ArrayList();
        // Reads the view's rows, so sorting and filtering show here.
        for (int i = 0; i < panel.table.getRowCount(); i++)
            names.add(panel.table.getValueAt(i, 0).toString());
        return names;
    }

    private void key(final Component c, final int code) throws Exception {
        edt(new Runnable() {
            public void run() {
                // Only a KEY_RELEASED event is sent, with no key character; the key code alone
                // names the key.
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private static void press(final Component c, final int button, final int y) throws Exception {
        edt(new Runnable() {
            public void run() {
                // Button 1 or button 3 with its down mask, at x 2 and the given y, as one click.
                // The y value picks the table row.
                int mask = button == 1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, 2, y, 1, false, button));
            }
        });
    }

    /** Waits for a new modal dialog, returns it once shown. */
    private static JDialog dialog() throws Exception {
        // Polls 200 times at 50 ms, about 10 seconds, for a showing JDialog that has not been
        // handed out yet.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !handled.containsKey(w)) {
                    // Marked here so that later calls skip this dialog even while it stays open.
                    handled.put(w, w);
                    return (JDialog) w;
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Searches all descendants depth first, adding each one of the given type in tree order; the
     * children of a match are searched too.
     */
    private static List find(Container c, Class type, List found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                find((Container) child, type, found);
        }
        return found;
    }

    private static void click(Container c, final String text) throws Exception {
        for (Object b : find(c, AbstractButton.class, new ArrayList()))
            if (text.equals(((AbstractButton) b).getText())) {
                final AbstractButton button = (AbstractButton) b;
                // The click is queued rather than waited for, because a click that opens a modal
                // dialog would block until that dialog closes.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { button.doClick(); }
                });
                return;
            }
        throw new AssertionError("no button " + text);
    }

    private static String message(JDialog d) {
        // Takes the text of the message of the dialog's first JOptionPane.
        return String.valueOf(((JOptionPane) find(d, JOptionPane.class, new ArrayList()).get(0)).getMessage());
    }

    private void select(final int... rows) throws Exception {
        edt(new Runnable() {
            public void run() {
                panel.table.clearSelection();
                for (int r : rows)
                    panel.table.addRowSelectionInterval(r, r);
            }
        });
    }

    @Test
    public void listsTheFolderIntoTheCache() throws Exception {
        // Model row 1 is Apple.txt with its 5 bytes, row 0 is the docs folder, and the cache holds
        // the folder's 4 entries.
        assertEquals(List.of("docs", "Apple.txt", "b.txt", "c1.txt"), names());
        assertEquals(Long.valueOf(5), panel.table.getModel().getValueAt(1, 1));
        assertEquals("TXT File", panel.table.getModel().getValueAt(1, 2));
        assertEquals("Folder", panel.table.getModel().getValueAt(0, 2));
        assertEquals(4, DirectoryCache.getInstance().get(folder.getPath()).size());
    }

    @Test
    public void refreshShowsANewFile() throws Exception {
        write("d.txt", "new");
        edt(new Runnable() {
            // Runs RefreshAction directly with a null event, on the event thread.
            public void run() { new RefreshAction(panel).actionPerformed(null); }
        });
        assertTrue(names().contains("d.txt"));
    }

    @Test
    public void searchFiltersAndClears() throws Exception {
        // The text is set directly and a key release then filters. "TXT" keeps the three lowercase
        // .txt files and not docs, so matching ignores case, and the icon turns to clear.
        panel.searchField.setText("TXT");
        key(panel.searchField, KeyEvent.VK_T);
        assertEquals(3, panel.table.getRowCount());
        assertSame(App.clearIcon, panel.searchField.getIcon());
        // "ap" keeps Apple.txt only.
        panel.searchField.setText("ap");
        key(panel.searchField, KeyEvent.VK_P);
        assertEquals(List.of("Apple.txt"), names());
        panel.searchField.setText("");
        key(panel.searchField, KeyEvent.VK_BACK_SPACE);
        assertEquals(4, panel.table.getRowCount());

        // "zzz" matches no row. A click at point 1,1 then empties the field, brings back the
        // search icon and shows the four rows again.
        panel.searchField.setText("zzz");
        key(panel.searchField, KeyEvent.VK_Z);
        assertEquals(0, panel.table.getRowCount());
        edt(new Runnable() {
            public void run() {
                panel.searchField.dispatchEvent(new MouseEvent(panel.searchField, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        });
        assertEquals("", panel.searchField.getText());
        assertSame(App.searchIcon, panel.searchField.getIcon());
        assertEquals(4, panel.table.getRowCount());
        // Escape in the search field resets the type-ahead position to -1.
        panel.typeAheadRow = 2;
        key(panel.searchField, KeyEvent.VK_ESCAPE);
        assertEquals(-1, panel.typeAheadRow);
    }

    @Test
    public void typeAheadSelectsTheNextMatchingRow() throws Exception {
        // Typing a selects Apple.txt at row 1, and c selects c1.txt at row 3. Typing b leaves row
        // 3 selected, with typeAheadRow still 3, although b.txt is at row 2 above it.
        key(panel.table, KeyEvent.VK_A);
        assertEquals(1, panel.table.getSelectedRow());
        key(panel.table, KeyEvent.VK_C);
        assertEquals(3, panel.table.getSelectedRow());
        key(panel.table, KeyEvent.VK_B);
        assertEquals(3, panel.table.getSelectedRow());
        assertEquals(3, panel.typeAheadRow);
    }

    @Test
    public void bookmarksOpenFoldersAndAreEdited() throws Exception {
        final File docs = new File(folder, "docs");
        edt(new Runnable() {
            public void run() { panel.setFolder(docs); }
        });
        // A left press on the bookmark button opens its popup, and dialogOrPopup waits for it to
        // show.
        press(panel.bookmarkButton, 1, 2);
        click(dialogOrPopup(), "Edit");
        click(dialog(), "Add current folder");
        click(dialog(), "Close");
        // A new FilePanel also sees the bookmark, so the list is not held by one panel alone.
        assertTrue(new FilePanel(folder).getBookmarks().contains(docs.getPath()));

        edt(new Runnable() {
            public void run() { panel.setFolder(folder); }
        });
        press(panel.bookmarkButton, 1, 2);
        // The popup now holds an entry titled with the docs path, and clicking it opens that
        // folder.
        click(dialogOrPopup(), docs.getPath());
        // Waits for the queued click to finish before the folder is checked.
        edt(new Runnable() {
            public void run() {}
        });
        assertEquals(docs, panel.getCurrentFolder());

        // Queued with invokeLater, because invokeAndWait would block on the modal dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { panel.editBookmarks(); }
        });
        JDialog edit = dialog();
        JList list = (JList) find(edit, JList.class, new ArrayList()).get(0);
        list.setSelectedValue(docs.getPath(), false);
        click(edit, "Remove");
        click(dialog(), "Close");
        edt(new Runnable() {
            public void run() {}
        });
        assertFalse(panel.getBookmarks().contains(docs.getPath()));
    }

    private JComponent dialogOrPopup() throws Exception {
        // Polls 100 times at 50 ms for either popup and returns the bookmark popup if that one is
        // showing.
        for (int i = 0; i < 100 && !panel.bookmarkPopup.isShowing() && !panel.actionsPopup.isShowing(); i++)
            Thread.sleep(50);
        return panel.bookmarkPopup.isShowing() ? panel.bookmarkPopup : panel.actionsPopup;
    }

    private List menuItems(JComponent popup) {
        List texts = new ArrayList();
        // Only direct JMenuItem children are counted.
        for (Component c : popup.getComponents())
            if (c instanceof JMenuItem)
                texts.add(((JMenuItem) c).getText());
        return texts;
    }

    @Test
    public void archivesTheSelectionAndAddsToAnArchive() throws Exception {
        select(1);
        // A right press one row height plus 2 pixels down lands on row 1, Apple.txt.
        press(panel.table, 3, panel.table.getRowHeight() + 2);
        assertEquals(List.of("Refresh", "Add To Archive..."), menuItems(dialogOrPopup()));
        click(panel.actionsPopup, "Add To Archive...");
        JDialog ask = dialog();
        ((JTextField) find(ask, JTextField.class, new ArrayList()).get(0)).setText("set.zip");
        click(ask, "OK");
        // Polls for about 5 seconds for set.zip to appear, because the OK click was only queued.
        for (int i = 0; i < 100 && !new File(folder, "set.zip").exists(); i++)
            Thread.sleep(50);
        edt(new Runnable() {
            public void run() { panel.actionsPopup.setVisible(false); }
        });
        assertEquals("apple", entry(new File(folder, "set.zip"), "Apple.txt"));

        // Row 4 is set.zip itself, after c1.txt; with it selected, no "Add to" item is offered.
        select(3, 4);
        edt(new Runnable() {
            public void run() { panel.updateActionsMenu(); }
        });
        assertFalse(menuItems(panel.actionsPopup).contains("Add to \"set.zip\""));
        // b.txt and c1.txt are added through the third popup item, and Apple.txt stays in the
        // archive.
        select(2, 3);
        edt(new Runnable() {
            public void run() {
                panel.updateActionsMenu();
                ((JMenuItem) panel.actionsPopup.getComponent(2)).doClick();
            }
        });
        assertEquals("bee", entry(new File(folder, "set.zip"), "b.txt"));
        assertEquals("sea", entry(new File(folder, "set.zip"), "c1.txt"));
        assertEquals("apple", entry(new File(folder, "set.zip"), "Apple.txt"));
    }

    /**
     * Reads one entry as UTF-8 text and closes the zip even when the read fails.
     */
    private static String entry(File zip, String name) throws Exception {
        ZipFile z = new ZipFile(zip);
        try {
            ZipEntry e = z.getEntry(name);
            return new String(z.getInputStream(e).readAllBytes(), "UTF-8");
        } finally {
            z.close();
        }
    }

    /** Whether the kernel holds a lock on the file that another process would meet (/proc/locks). */
    private static boolean lockedForOthers(File f) throws Exception {
        // The device field of a /proc/locks line is major:minor:inode. For inode 5678 the key
        // ":5678 " avoids matching 15678 or 56789.
        String inode = ":" + Files.getAttribute(f.toPath(), "unix:ino") + " ";
        for (String line : Files.readAllLines(java.nio.file.Paths.get("/proc/locks")))
            if (line.contains(inode))
                return true;
        return false;
    }

    @Test
    public void mountsUnlocksAndUnmountsArchives() throws Exception {
        final File zip = new File(folder, "m.zip");
        // Builds a zip with one entry of 5 bytes, which the panel lists at row 4 after c1.txt.
        ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("inner.txt"));
        out.write("12345".getBytes("UTF-8"));
        out.close();
        edt(new Runnable() {
            public void run() {
                panel.refresh();
                UiUtil.selectRow(panel.table, 4);
                // Activating the selected zip mounts it and makes its archive panel the active
                // one.
                panel.onActionEvent();
            }
        });
        final ArchivePanel archive = (ArchivePanel) App.getInstance().getActivePanel();
        assertEquals("inner.txt", archive.table.getValueAt(0, 0).toString());
        assertEquals(Long.valueOf(5), archive.table.getModel().getValueAt(0, 1));
        assertTrue(lockedForOthers(zip));
        edt(new Runnable() {
            public void run() {
                // The third item removes the kernel lock, yet a refresh still lists the entry.
                archive.updateActionsMenu();
                ((JMenuItem) archive.actionsPopup.getComponent(2)).doClick();
            }
        });
        assertFalse(lockedForOthers(zip));
        edt(new Runnable() {
            public void run() { archive.refresh(); }
        });
        assertEquals("inner.txt", archive.table.getValueAt(0, 0).toString());
        edt(new Runnable() {
            // The second item unmounts the archive and removes its tab. /proc/self/fd then shows
            // no descriptor still open on the zip.
            public void run() { ((JMenuItem) archive.actionsPopup.getComponent(1)).doClick(); }
        });
        assertEquals(-1, App.getInstance().tabs.indexOfComponent(archive));
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());

        edt(new Runnable() {
            public void run() {
                UiUtil.selectRow(panel.table, 4);
                panel.onActionEvent();
            }
        });
        ArchivePanel again = (ArchivePanel) App.getInstance().getActivePanel();
        // unmountAll also closes a second mount and removes its tab.
        ArchiveManager.unmountAll();
        assertEquals(-1, App.getInstance().tabs.indexOfComponent(again));
    }

    @Test
    public void clearSessionCacheFromTheMenu() throws Exception {
        ConnectionSettings session = new ConnectionSettings(6, "localhost", 80, "u", "secret", "/");
        App.getInstance().getSessions().add(session);
        SettingsManager.getDefaultSettings().setPassword("kept");
        // Mounts a 22-byte file written as x.zip, so an archive tab is open when the cache is
        // cleared.
        ArchivePanel archive = ArchiveManager.mount(write("x.zip", "PK\5\6" + "\0".repeat(18)));
        final JMenuItem item = App.getInstance().getFrame().getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Clear Session Cache...", item.getText());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { item.doClick(); }
        });
        JDialog d = dialog();
        // Ticks every check box. Afterwards the folder cache is empty, the session's password is
        // blank, the defaults keep theirs and the archive tab is gone.
        for (Object box : find(d, javax.swing.JCheckBox.class, new ArrayList()))
            ((javax.swing.JCheckBox) box).setSelected(true);
        click(d, "OK");
        for (int i = 0; i < 100 && d.isShowing(); i++)
            Thread.sleep(50);
        assertNull(DirectoryCache.getInstance().get(folder.getPath()));
        assertEquals("", session.getPassword());
        assertEquals("kept", SettingsManager.getDefaultSettings().getPassword());
        assertEquals(-1, App.getInstance().tabs.indexOfComponent(archive));
        App.getInstance().getSessions().remove(session);
    }

    @Test
    public void checksForUpdatesFromTheMenu() throws Exception {
        // A one-element array lets the handler see each reply the test sets.
        final String[] version = { "1.89.0" };
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.txt", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                byte[] body = (version[0] + "\n").getBytes("UTF-8");
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            }
        });
        server.start();
        App.versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
        try {
            final JMenuItem item = App.getInstance().getFrame().getJMenuBar().getMenu(0).getItem(1);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { item.doClick(); }
            });
            JDialog d = dialog();
            assertEquals("There are new updates available.", d.getTitle());
            assertEquals("A new version is available: 1.89.0", message(d));
            click(d, "Close");
            // 1.89.0 and 1.100.0 count as new, while 1.88.6 and 1.9 do not, so each dotted part is
            // compared as a number: 9 is below 88.
            version[0] = "1.100.0";
            new UpdateCheckThread(true).start();
            assertEquals("A new version is available: 1.100.0", message(d = dialog()));
            click(d, "Close");

            for (String reply : new String[] { "1.88.6", "1.9" }) {
                version[0] = reply;
                new UpdateCheckThread(true).start();
                d = dialog();
                assertEquals("There are no new updates available.", message(d));
                click(d, "OK");
            }
        } finally {
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
        // With the server gone, a check must still end within 5 seconds.
        UpdateCheckThread silent = new UpdateCheckThread(true);
        silent.start();
        silent.join(5000);
        assertFalse(silent.isAlive());
    }
}
