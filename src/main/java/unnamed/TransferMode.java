package unnamed;

/**
 * How file contents are transferred: as bytes, or as text with line ends converted.
 */
public final class TransferMode {
    public static final TransferMode BINARY = new TransferMode("BINARY", 1);
    public static final TransferMode ASCII = new TransferMode("ASCII", 0);
    public static final TransferMode BINARY_MODE = BINARY;
    public static final TransferMode ASCII_MODE = ASCII;

    private final String name;
    private final int type;

    private TransferMode(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
