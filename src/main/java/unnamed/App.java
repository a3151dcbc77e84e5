package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * The program: its window with a file panel for a local folder, the mounted archives beside it,
 * a console below and the menu with Clear Session Cache and Check for Updates.
 */
public final class App {
    public static final String[] columnNames = { "Name", "Size", "Type", "Modified", "Local Folder", "Path", "Server", "Attributes" };
    /** Blank placeholders until the program has its own icons. */
    public static final Icon actionsIcon = blank(), archiveIcon = blank(), bookmarkIcon = blank(),
            searchIcon = blank(), clearIcon = blank(), refreshIcon = blank();
    /** Settings: where the newest version number is read and where the website is. */
    public static String versionUrl = System.getProperty("app.versionUrl", "http://localhost:8080/version.txt");
    public static String websiteUrl = System.getProperty("app.websiteUrl", "http://localhost:8080/");

    private static App instance;

    private final JFrame frame = new JFrame("File Transfer");
    final JTabbedPane tabs = new JTabbedPane();
    private final Console console = new Console();
    private final Vector sessions = new Vector();
    private final FileTypes fileTypes = new FileTypes();
    private JFileChooser fileChooser;
    private FilePanel activePanel;

    public static synchronized App getInstance() {
        if (instance == null)
            instance = new App();
        return instance;
    }

    private App() {
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu("File");
        menu.add(item(StringUtil.tran("Clear Session Cache") + "...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new CacheClearDialog(frame).setVisible(true);
            }
        }));
        menu.add(item(StringUtil.tran("Check for Updates"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new UpdateCheckThread(true).start();
            }
        }));
        bar.add(menu);
        frame.setJMenuBar(bar);
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
        frame.getContentPane().add(new JScrollPane(console), BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(800, 600);
    }

    private static JMenuItem item(String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    private static Icon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /** Shows the window with a panel on the folder given, or on the user's home folder. */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                App app = getInstance();
                app.addPanel(new FilePanel(new File(args.length > 0 ? args[0] : System.getProperty("user.home"))));
                app.frame.setVisible(true);
            }
        });
    }

    void addPanel(FilePanel panel) {
        tabs.addTab(panel.getTitle(), panel);
        setActivePanel(panel);
    }

    public JFrame getFrame() {
        return frame;
    }

    public void setActivePanel(FilePanel panel) {
        activePanel = panel;
        if (tabs.indexOfComponent(panel) >= 0)
            tabs.setSelectedComponent(panel);
    }

    public FilePanel getActivePanel() {
        return activePanel;
    }

    /** The settings of the sessions opened in this run. */
    public Vector getSessions() {
        return sessions;
    }

    public Console getConsole(ConsoleOwner owner) {
        return console;
    }

    public FileTypes getFileTypes() {
        return fileTypes;
    }

    public JFileChooser getFileChooser() {
        if (fileChooser == null)
            fileChooser = new JFileChooser();
        return fileChooser;
    }
}
