/*
 * Runs on its own thread to fetch the latest version string and compare it with the built-in
 * version. It then either shows a message or offers a dialog that can open the website. The
 * constructor flag decides whether a "no updates" message appears. A failed connection ends the
 * thread silently in either case.
 */
package unnamed;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

// Thread class
// Checks for a newer version and offers to open the website

final class UpdateCheckThread extends Thread
{
    private boolean showNoUpdateMessage = false;
    
    public UpdateCheckThread(boolean showNoUpdateMessage)
    {
        super();
        this.showNoUpdateMessage = showNoUpdateMessage;
    }
    public final void run()
    {
        try
        {
            // Connect
            String latestVersion = HttpUtil.fetch(App.versionUrl);
            
            int limit = "1.88.6".length();
            // The reply is compared with the built-in version number by number: "1.89.0" and
            // "1.100.0" come after "1.88.6" and lead to the dialog, while null, a reply shorter
            // than six characters, or an equal or earlier version counts as no update.
            if (latestVersion == null || latestVersion.length() < limit || compareVersions(latestVersion, "1.88.6") <= 0)
            {
                if (showNoUpdateMessage)
                {
                    JOptionPane.showMessageDialog(App.getInstance().getFrame(), StringUtil.tran("There are no new updates available."));
                }
                return;
            }
            
            JOptionPane pane = new JOptionPane(StringUtil.tran("A new version is available") + ": " + latestVersion);
            String[] options = new String[2];
            options[0] = StringUtil.tran("close");
            options[1] = StringUtil.tran("Go to website");
            pane.setOptions(options);
            JDialog updateDialog = pane.createDialog(App.getInstance().getFrame(), StringUtil.tran("There are new updates available."));
            updateDialog.setVisible(true);
            
            // getValue holds the clicked option string; closing the dialog without a button
            // matches neither option, so result stays -1 and nothing opens.
            Object value = pane.getValue();
            int result = -1;
            for (int i=0;i<options.length;i++)
            {
                if (options[i].equals(value))
                    result = i;
            }
            
            // "Go to website" clicked
            if (result == 1)
                UiUtil.openUrl(App.websiteUrl);
        }
        catch (java.io.IOException io) // cannot connect
        {
            return;
        }
    }

    /** Compares the runs of digits in turn, as numbers; text between them only separates them. */
    private static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < x.length && i < y.length; i++)
        {
            if (!x[i].equals(y[i]))
                return x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
        }
        return x.length - y.length;
    }
}
