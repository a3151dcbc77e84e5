/*
 * Builds a modal dialog of four check boxes that let the user pick which session data to discard,
 * and applies the choice when OK is pressed. The constructor creates all components, wires the two
 * buttons, lays the boxes out in one column, and sizes and centres the window. OK empties the
 * directory cache itself when that box is ticked, then hands the other three choices to the static
 * clearCaches. clearCaches works through every stored session, the default settings and the
 * mounted archives, and it can also be called without the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * CacheClearDialog
 */
public class CacheClearDialog extends JDialog {

    private static Log log = LogFactory.getLog(CacheClearDialog.class);

    /**
     * The check boxes are package-visible and are read only inside the OK listener.
     */
    JCheckBox cachedDirectoriesBox;

    JCheckBox sessionPasswordsBox;

    JCheckBox fileOverwriteRulesBox;

    JCheckBox unmountArchivesBox;

    /////////////////////////////////////////////////////////////////////////
    private JButton cancelButton;

    private JButton okButton;

    private JPanel buttonPanel;

    private JPanel optionsPanel;

    public CacheClearDialog(JFrame frame) {
        super(frame, StringUtil.tran("Clear Session Cache"), true);
        // Components
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        optionsPanel = new JPanel();
        cachedDirectoriesBox = new JCheckBox();
        sessionPasswordsBox = new JCheckBox();
        fileOverwriteRulesBox = new JCheckBox();
        unmountArchivesBox = new JCheckBox();

        // Listeners
        final CacheClearDialog dialog = this;
        // Cancel and the window's close box both end in dispose without clearing anything, so only
        // OK changes any cache.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Setup structure
        okButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("ok"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The directory cache is cleared here rather than in clearCaches, so code calling
                // clearCaches directly never touches it.
                if (cachedDirectoriesBox.isSelected())
                    DirectoryCache.getInstance().clear();
                clearCaches(sessionPasswordsBox.isSelected(), fileOverwriteRulesBox.isSelected(),
                        unmountArchivesBox.isSelected());
                // Disposal comes after clearing, so the modal dialog stays open until clearCaches
                // returns, including any unmount error report.
                dialog.dispose();
            }
        });
        buttonPanel.add(okButton);
        cancelButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("cancel"));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        buttonPanel.add(cancelButton);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        optionsPanel.setLayout(new GridBagLayout());
        // Set up a border with some room to breath around the components
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // The first three boxes start ticked while the archive box is left unticked, so archives
        // stay mounted unless the user asks.
        cachedDirectoriesBox.setSelected(true);
        cachedDirectoriesBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Cached_directories"));
        cachedDirectoriesBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cachedDirectoriesBox.setMargin(new Insets(0, 0, 0, 0));

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        // This first constraint sets no gridx or gridy, so the box takes the default relative
        // position, the top-left cell; the later boxes are placed explicitly at rows 1 to 3 of
        // column 0, giving one left-aligned column.
        optionsPanel.add(cachedDirectoriesBox, gridBagConstraints);
        sessionPasswordsBox.setSelected(true);
        sessionPasswordsBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Cached_session_passwords"));
        sessionPasswordsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sessionPasswordsBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        optionsPanel.add(sessionPasswordsBox, gridBagConstraints);
        fileOverwriteRulesBox.setSelected(true);
        fileOverwriteRulesBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Session_file_overwrite_rules"));
        fileOverwriteRulesBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fileOverwriteRulesBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        optionsPanel.add(fileOverwriteRulesBox, gridBagConstraints);
        unmountArchivesBox.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Unmount_Archive_Files"));
        unmountArchivesBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        unmountArchivesBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);

        optionsPanel.add(unmountArchivesBox, gridBagConstraints);
        dialog.getContentPane().add(optionsPanel, BorderLayout.CENTER);
        dialog.pack();

        // The fixed 250 by 200 size replaces the size pack just computed; centring follows so it
        // uses the final size.
        setSize(250, 200);
        UiUtil.centerOn(frame, this);
    }

    /**
     * Each flag acts independently, so passing all false changes nothing; archive unmount failures
     * are reported rather than thrown to the caller.
     */
    public static void clearCaches(boolean passwdCache, boolean fileOverwriteRulesCache, boolean archives) {
        // Clear Passwords and FOR's in ConnectionSettings
        Enumeration en = App.getInstance().getSessions().elements();
        ConnectionSettings con = null;
        while (en.hasMoreElements()) {
            con = (ConnectionSettings)en.nextElement();
            // Overwrites the password held by every session in the list, not just the current one.
            if (passwdCache)
                con.setPassword("");
            if (fileOverwriteRulesCache) {
                // The rule list is cleared before the single rule is reset to 0, and the same two
                // steps are then applied to the default settings.
                con.clearOverwriteRules();
                con.setOverwriteRule(0);
            }
        }
        if (fileOverwriteRulesCache) {
            SettingsManager.getDefaultSettings().clearOverwriteRules();
            SettingsManager.getDefaultSettings().setOverwriteRule(0);
        }
        if (archives) {
            try {
                ArchiveManager.unmountAll();
            }
            catch (IOException e) {
                // The failure is shown on the application console and logged, and the method
                // returns normally; sessions already cleared above stay cleared.
                App.getInstance().getConsole(null).showError(e.getMessage());
                log.error(e.getMessage());
            }
        }
    }

} //CacheClearDialog
