package unnamed;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTextField;

/**
 * The search field of a file panel, with an icon at its right end: search, or clear while text
 * is present.
 */
public class SearchField extends JTextField {
    private Icon icon = App.searchIcon;

    public SearchField() {
        super(12);
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        repaint();
    }

    public Icon getIcon() {
        return icon;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        icon.paintIcon(this, g, getWidth() - icon.getIconWidth() - 2, (getHeight() - icon.getIconHeight()) / 2);
    }
}
