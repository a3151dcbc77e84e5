package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checksums of the vault service: the SHA-256 tree hash of a stream, read in 1 MiB chunks whose
 * hashes are combined in pairs up to one root, written as hex.
 */
public final class StreamUtil {
    static final int CHUNK = 1024 * 1024;

    private StreamUtil() {
    }

    public static String computeTreeHash(InputStream in, ProgressMonitor monitor) throws IOException, NoSuchAlgorithmException {
        List chunks = new ArrayList();
        byte[] buf = new byte[CHUNK];
        int n;
        while ((n = readChunk(in, buf)) > 0) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(buf, 0, n);
            chunks.add(md.digest());
            if (monitor != null)
                monitor.update(n);
        }
        return toHex(treeHash(chunks));
    }

    public static String computeChecksum(InputStream in) throws IOException, NoSuchAlgorithmException {
        return computeTreeHash(in, null);
    }

    /** The root of the chunk hashes; the hash of no bytes for an empty list. */
    static byte[] treeHash(List chunkHashes) throws NoSuchAlgorithmException {
        if (chunkHashes.isEmpty())
            return MessageDigest.getInstance("SHA-256").digest();
        List level = chunkHashes;
        while (level.size() > 1) {
            List next = new ArrayList();
            for (int i = 0; i < level.size(); i += 2) {
                if (i + 1 == level.size()) {
                    next.add(level.get(i));
                } else {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update((byte[]) level.get(i));
                    md.update((byte[]) level.get(i + 1));
                    next.add(md.digest());
                }
            }
            level = next;
        }
        return (byte[]) level.get(0);
    }

    static int readChunk(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        int n;
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0)
            total += n;
        return total;
    }

    /** Copies the stream, telling the monitor (when there is one) of each block that passed. */
    public static void copy(InputStream in, OutputStream out, ProgressMonitor monitor) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (monitor != null)
                monitor.update(n);
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
            sb.append(String.format("%02x", data[i] & 0xff));
        return sb.toString();
    }
}
