package unnamed;

/**
 * Counts the bytes of a vault transfer and tells the listener, at most once per update interval
 * (in milliseconds) and once more when the transfer completes.
 */
public class ProgressMonitor {
    public ProgressListener listener;
    public long updateInterval;
    public long bytesTransferred;
    private volatile boolean cancelled;
    private long lastUpdate;

    public void start() {
        bytesTransferred = 0;
        cancelled = false;
        lastUpdate = 0;
    }

    /** Adds bytes that passed; a cancelled transfer stops here, and the next one runs. */
    public void update(long bytes) throws java.io.IOException {
        if (cancelled) {
            cancelled = false;
            throw new java.io.IOException("Transfer cancelled");
        }
        bytesTransferred += bytes;
        long now = System.currentTimeMillis();
        if (listener != null && now - lastUpdate >= updateInterval) {
            lastUpdate = now;
            listener.progress(bytesTransferred);
        }
    }

    /** Ends the transfer; a cancel that came too late for it does not carry over to the next. */
    public void complete() {
        cancelled = false;
        if (listener != null)
            listener.progress(bytesTransferred);
    }

    public void cancel() {
        cancelled = true;
    }
}
