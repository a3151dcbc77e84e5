package unnamed;

/**
 * The settings that new sessions start from.
 */
public final class SettingsManager {
    private static final ConnectionSettings DEFAULTS = new ConnectionSettings(6, "localhost", 80, "", "", "/");

    private SettingsManager() {
    }

    public static ConnectionSettings getDefaultSettings() {
        return DEFAULTS;
    }
}
