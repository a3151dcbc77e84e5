package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the vault client: the session's settings, the current path, paths split into a vault
 * (first part) and a key (the rest), logging, and errors passed on unchecked.
 */
public abstract class AbstractClient {
    protected Log logger = LogFactory.getLog(getClass());
    private ConnectionSettings sessionInfo;
    private String currentPath = "/";

    public abstract boolean isConnected();

    public void setSessionInfo(ConnectionSettings sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public ConnectionSettings getSessionInfo() {
        return sessionInfo;
    }

    public ConnectionSettings getSettings() {
        return sessionInfo;
    }

    protected void setCurrentPath(String path) {
        currentPath = path;
    }

    protected String getCurrentPath() {
        return currentPath;
    }

    protected void logMessage(String message, boolean verbose) {
        if (verbose)
            logger.info(message);
        else
            logger.debug(message);
    }

    protected void logError(String message) {
        logger.error(message);
    }

    /** Logs the error and throws it on, unchecked. */
    protected void handleError(Exception e) {
        logError(e.getMessage());
        throw AbstractClient.<RuntimeException>rethrow(e);
    }

    protected void reportError(String message) {
        handleError(new TransferException(message));
    }

    /** true demands a connection, false demands none. */
    protected void checkConnection(boolean connected) {
        if (connected && !isConnected())
            reportError("Not connected yet.");
        else if (!connected && isConnected())
            reportError("Already connected.");
    }

    /** An absolute path, relative ones taken from the current path; "" for the root. */
    protected String resolvePath(String path) {
        if (path == null)
            path = currentPath;
        else if (!path.startsWith("/"))
            path = currentPath + "/" + path;
        path = path.replaceAll("/+", "/");
        return path.equals("/") ? "" : path;
    }

    protected boolean isEmptyPath(String path) {
        return path == null || path.length() == 0 || path.equals("/");
    }

    protected String getVaultName(String path) {
        String[] parts = split(path);
        return parts.length > 0 ? parts[0] : null;
    }

    protected String getKeyName(String path) {
        String[] parts = split(path);
        return parts.length > 1 ? parts[1] : null;
    }

    private static String[] split(String path) {
        if (path == null)
            return new String[0];
        String p = path.replaceAll("^/+|/+$", "");
        return p.length() == 0 ? new String[0] : p.split("/", 2);
    }

    protected void copyStream(InputStream in, OutputStream out, ProgressMonitor monitor) throws IOException {
        StreamUtil.copy(in, out, monitor);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
