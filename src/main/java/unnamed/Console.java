package unnamed;

import javax.swing.JTextArea;

/**
 * The window's message area.
 */
public class Console extends JTextArea {
    public Console() {
        super(4, 40);
        setEditable(false);
    }

    public void showError(String message) {
        append("Error: " + message + "\n");
    }
}
