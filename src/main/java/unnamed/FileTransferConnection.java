package unnamed;

/**
 * A connection to a remote file store.
 */
public interface FileTransferConnection {
    ConnectionSettings getSettings();

    boolean isConnected();
}
