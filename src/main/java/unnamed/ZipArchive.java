package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A mounted zip archive. While mounted it holds a shared lock on the file so that no other
 * program rewrites it; unlock() gives the lock up and the archive stays mounted. While locked, the
 * archive is listed through one ZipFile kept open, as closing any descriptor of the file would
 * drop the lock.
 */
public class ZipArchive {
    private final File file;
    private final RandomAccessFile channelFile;
    private FileLock lock;
    private ZipFile locked;

    public ZipArchive(File file) throws IOException {
        this.file = file;
        channelFile = new RandomAccessFile(file, "r");
        lock = channelFile.getChannel().lock(0, Long.MAX_VALUE, true);
    }

    /** The archive itself as a file of the local folder. */
    public RemoteFile getFile() {
        return RemoteFile.create(0, (short) 1, null, file.getPath(), file.length(), new Date(file.lastModified()));
    }

    /** The archive's entries. */
    public List entries() throws IOException {
        List list = new ArrayList();
        if (lock != null && locked == null)
            locked = new ZipFile(file);
        ZipFile zip = locked != null ? locked : new ZipFile(file);
        try {
            for (Enumeration en = zip.entries(); en.hasMoreElements();) {
                ZipEntry e = (ZipEntry) en.nextElement();
                RemoteFile f = RemoteFile.create(0, (short) (e.isDirectory() ? 2 : 1), null, e.getName(),
                        e.getSize(), new Date(e.getTime()));
                f.localDirectory = file.getPath();
                list.add(f);
            }
        } finally {
            if (zip != locked)
                zip.close();
        }
        return list;
    }

    public void unlock() {
        try {
            if (lock != null)
                lock.release();
            lock = null;
            if (locked != null)
                locked.close();
            locked = null;
        } catch (IOException e) {
            App.getInstance().getConsole(null).showError(e.getMessage());
        }
    }

    public void close() throws IOException {
        unlock();
        channelFile.close();
    }
}
