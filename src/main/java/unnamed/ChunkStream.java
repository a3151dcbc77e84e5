package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads length bytes of a file from a start position; reset() goes back to that start.
 */
public class ChunkStream extends InputStream {
    private final RandomAccessFile in;
    private final long start;
    private final long length;
    private long pos;

    public ChunkStream(File file, long start, long length) throws IOException {
        this.in = new RandomAccessFile(file, "r");
        this.start = start;
        this.length = length;
        in.seek(start);
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= length)
            return -1;
        int n = in.read(b, off, (int) Math.min(len, length - pos));
        if (n > 0)
            pos += n;
        return n;
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readLimit) {
    }

    public void reset() throws IOException {
        in.seek(start);
        pos = 0;
    }

    public void close() throws IOException {
        in.close();
    }
}
