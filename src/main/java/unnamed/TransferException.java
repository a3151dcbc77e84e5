package unnamed;

/**
 * A transfer that the client refuses or that fails.
 */
public class TransferException extends Exception {
    public TransferException(String message) {
        super(message);
    }
}
