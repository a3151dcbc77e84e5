package unnamed;

import java.util.Date;

/**
 * A file or folder on a server or in an archive (also called FileInfo). Type 1 is a file and
 * type 2 a folder; the path is the name the listing gave.
 */
public class RemoteFile {
    private int server;
    private short type;
    private String raw;
    private String path;
    private long size;
    private Date lastModified;
    private String details;
    String localDirectory;
    String permissions;

    public static RemoteFile create(int server, short type, String raw, String path, long size, Date lastModified) {
        RemoteFile f = new RemoteFile();
        f.server = server;
        f.type = type;
        f.raw = raw;
        f.path = path;
        f.size = size;
        f.lastModified = lastModified;
        return f;
    }

    public boolean isDirectory() {
        return type == 2;
    }

    public long getSize() {
        return size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getPath() {
        return path;
    }

    /** The last part of the path, without a trailing separator. */
    public String getName() {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public String getServer() {
        return String.valueOf(server);
    }

    public String getPermissions() {
        return permissions;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public char getSeparator() {
        return '/';
    }

    public String toString() {
        return getName();
    }
}
