/*
 * Wraps a local File and an optional remote path. Each getter asks the file system at the time of
 * the call, so the size, date and existence are those of that moment.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A local file to show or to upload, with the remote path it goes to, if any.
 */
public class UploadSource {
    private final File file;
    private final String remotePath;

    public UploadSource(File file) {
        // The one-argument form leaves the remote path null.
        this(file, null);
    }

    public UploadSource(File file, String remotePath) {
        this.file = file;
        this.remotePath = remotePath;
    }

    public String getName() {
        String name = file.getName();
        // A file-system root such as "/" has an empty name, so its path is shown instead.
        return name.length() > 0 ? name : file.getPath();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public long getSize() {
        return file.length();
    }

    public long getLength() {
        return file.length();
    }

    public Date getLastModified() {
        // File.lastModified() is 0 for a missing file, which gives the epoch date.
        return new Date(file.lastModified());
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public File getFile() {
        return file;
    }

    /** The whole file; reset() goes back to its start. */
    public InputStream getInputStream() throws IOException {
        // ChunkStream is given the range from 0 to the length read at this call.
        return new ChunkStream(file, 0, file.length());
    }

    public String getDescription() {
        return file.getName();
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String toString() {
        return getName();
    }
}
