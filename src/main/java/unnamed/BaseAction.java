package unnamed;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action of the window with its label, icon, description, mnemonic key and identifier.
 */
public abstract class BaseAction extends AbstractAction {
    protected BaseAction(String name, Icon icon, String description, Integer mnemonic, String id) {
        super(name, icon);
        putValue(SHORT_DESCRIPTION, description);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACTION_COMMAND_KEY, id);
    }
}
