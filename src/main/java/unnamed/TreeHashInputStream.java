/*
 * Hashes each 1 MiB slice of the bytes read through it with SHA-256 and keeps the slice hashes in
 * order. close() ends the last partial slice, and getTreeHash() joins the list through
 * StreamUtil.treeHash, so the result covers every byte only after close().
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes a stream through while it computes the stream's tree hash, which can be read once the
 * stream is closed.
 */
public class TreeHashInputStream extends FilterInputStream {
    public boolean closed;
    private final List chunks = new ArrayList();
    private MessageDigest chunk;
    private long chunkBytes;

    public TreeHashInputStream(InputStream in) throws NoSuchAlgorithmException {
        super(in);
        chunk = MessageDigest.getInstance("SHA-256");
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Caps each read at what is left of the current slice, so no read crosses a boundary. With
        // 100 bytes left, a request for 8192 reads at most 100.
        int n = in.read(b, off, (int) Math.min(len, StreamUtil.CHUNK - chunkBytes));
        if (n > 0) {
            chunk.update(b, off, n);
            chunkBytes += n;
            if (chunkBytes == StreamUtil.CHUNK)
                endChunk();
        }
        return n;
    }

    private void endChunk() {
        chunks.add(chunk.digest());
        chunkBytes = 0;
    }

    public void close() throws IOException {
        // The closed flag keeps a second close() from adding the partial slice again.
        if (!closed && chunkBytes > 0)
            endChunk();
        closed = true;
        in.close();
    }

    public byte[] getTreeHash() throws NoSuchAlgorithmException {
        return StreamUtil.treeHash(chunks);
    }
}
