package unnamed;

/**
 * Shared by a client and its session during one transfer: the observer and the expected size,
 * and the flag that cancelTransfer raises.
 */
public class TransferState {
    public TransferObserver observer;
    public long transferSize;
    volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
