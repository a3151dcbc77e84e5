package unnamed;

/**
 * Receives the commands, messages and errors that a connection logs.
 */
public interface MessageListener {
    void onCommand(String command);

    void onMessage(String message);

    void onError(String error);
}
