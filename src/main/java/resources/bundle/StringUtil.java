package resources.bundle;

import java.util.ResourceBundle;

/**
 * Translates the program's texts through the strings bundle.
 */
public final class StringUtil {
    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("resources/bundle/strings");

    private StringUtil() {
    }

    public static String tran(String key) {
        return STRINGS.getString(key);
    }
}
