package unnamed;

import java.util.Hashtable;

/**
 * A session's settings (also called SessionInfo): host, port, user, password, protocol
 * (6 WebDAV, 7 secure WebDAV), remote path, separator and the file overwrite rules remembered for it.
 */
public class ConnectionSettings {
    private final int protocol;
    private final String host;
    private final int port;
    private final String user;
    private String password;
    private final String remotePath;
    private boolean preserveTimestamps;
    private boolean compressed;
    /** Rules the user chose for single files, by path; the overwrite rule applies to all others. */
    private final Hashtable overwriteRules = new Hashtable();
    private int overwriteRule;

    public ConnectionSettings(int protocol, String host, int port, String user, String password, String remotePath) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.remotePath = remotePath;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return user;
    }

    public String getLogin() {
        return user;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getSeparator() {
        return "/";
    }

    public boolean isPreserveTimestamps() {
        return preserveTimestamps;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void clearOverwriteRules() {
        overwriteRules.clear();
    }

    public void setOverwriteRule(int rule) {
        overwriteRule = rule;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ConnectionSettings))
            return false;
        ConnectionSettings c = (ConnectionSettings) o;
        return protocol == c.protocol && port == c.port && String.valueOf(host).equals(String.valueOf(c.host))
                && String.valueOf(user).equals(String.valueOf(c.user))
                && String.valueOf(remotePath).equals(String.valueOf(c.remotePath));
    }

    public int hashCode() {
        return String.valueOf(host).hashCode() + port;
    }
}
