package unnamed;

/**
 * Told how many bytes of the running transfer have passed so far.
 */
public interface TransferObserver {
    void bytesTransferred(long total);
}
