package unnamed;

/**
 * How many of App.columnNames a file table shows: all for local folders, name, size, type and
 * date for archives.
 */
public final class ColumnSettings {
    private static final ColumnSettings INSTANCE = new ColumnSettings();

    public static ColumnSettings getInstance() {
        return INSTANCE;
    }

    public int getColumnCount(boolean local) {
        return local ? App.columnNames.length : 4;
    }
}
