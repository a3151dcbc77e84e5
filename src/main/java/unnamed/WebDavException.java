package unnamed;

/**
 * A WebDAV operation that the server or the client refused.
 */
public class WebDavException extends Exception {
    public WebDavException(String message) {
        super(message);
    }
}
