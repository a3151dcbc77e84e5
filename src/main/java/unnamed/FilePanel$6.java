/*
 * Provides type-ahead navigation for the FilePanel's table on key release. Keys pressed with Ctrl,
 * Alt or Meta are ignored, and a slash moves focus to the search field. A letter or digit selects
 * the next row whose name begins with that character.
 */
package unnamed;

import java.awt.event.KeyEvent;

final class FilePanel$6 extends java.awt.event.KeyAdapter
{
    private FilePanel owner;

    FilePanel$6(FilePanel panel)
    {
        super();
        this.owner = panel;
    }

    public final void keyReleased(KeyEvent e)
    {
        if ((e.isControlDown() || e.isAltDown() || e.isMetaDown()))
            return;

        // special case for search field
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_SLASH)
        {
            owner.searchField.requestFocus();
            return;
        }

        // Key codes for A to Z and 0 to 9 equal those uppercase characters, so the cast below
        // yields the typed character. The search starts just after typeAheadRow and does not wrap:
        // with typeAheadRow 2 and "docs" at row 5, pressing D selects row 5 and the next D
        // continues from row 6. If nothing matches, the selection and typeAheadRow stay unchanged.
        if ((keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z)
            || (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9))
        {
            for (int i=owner.typeAheadRow+1;i<owner.table.getRowCount();i++)
            {
                UploadSource item = (UploadSource) owner.table.getValueAt(i, 0);
                String fileName = null;
                if (item != null && (fileName=item.getName()) != null && fileName.length()>0)
                {
                    String firstChar = fileName.substring(0, 1).toUpperCase();
                    String keyChar = String.valueOf((char) keyCode);
                    // Matching uses the panel's collator rather than plain character equality.
                    if (owner.collator.compare(keyChar, firstChar) == 0)
                    {
                        UiUtil.selectRow(owner.table, i);
                        owner.typeAheadRow = i;
                        break;
                    }
                }
            }
        }
    }
}
