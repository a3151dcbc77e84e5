package unnamed;

/**
 * Told how many bytes of the running vault transfer have passed so far.
 */
public interface ProgressListener {
    void progress(long bytesTransferred);
}
