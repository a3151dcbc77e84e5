package unnamed;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Window;
import java.net.URI;

import javax.swing.JTable;

/**
 * Small helpers of the window.
 */
public final class UiUtil {
    private UiUtil() {
    }

    public static void centerOn(Frame frame, Window window) {
        window.setLocationRelativeTo(frame);
    }

    public static void selectRow(JTable table, int row) {
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /** Opens the address in the desktop's browser; a failure goes to the console. */
    public static void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            App.getInstance().getConsole(null).showError("Cannot open " + url + ": " + e);
        }
    }
}
