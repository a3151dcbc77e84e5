/*
 * Launches an apache2 WebDAV server for tests. It makes a temporary folder with a served subfolder
 * "dav" and fills the placeholders of the bundled httpd.conf template with that folder, a free
 * port and the user and group to run as. It also writes a password file and starts apache2 in the
 * foreground under setsid, sending its output to a file beside the folder. The constructor returns
 * only once the port accepts a connection, and stop ends the process and waits for it.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;

/**
 * Starts Debian's apache2 with mod_dav from src/test/resources/webdav/httpd.conf on a free
 * loopback port, serving a new folder to the user "tester" with the password "secret". apache2 runs
 * in its own session, as on shutdown it signals its whole process group.
 */
final class WebDavServer {
    static final String USER = "tester", PASSWORD = "secret";
    final int port;
    final File dir;
    final File served;
    private final Process process;

    WebDavServer() throws Exception {
        dir = Files.createTempDirectory("webdav").toFile();
        served = new File(dir, "dav");
        served.mkdirs();
        // Binding port 0 lets the system pick a free port; the socket is closed again so apache2
        // can bind that port itself.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // When run as root, the server is given www-data as user and group; otherwise the current
        // user's name fills both.
        boolean root = "root".equals(System.getProperty("user.name"));
        String user = root ? "www-data" : System.getProperty("user.name");
        String group = root ? "www-data" : user;
        InputStream in = WebDavServer.class.getResourceAsStream("/webdav/httpd.conf");
        // The delimiter \A matches only at the start of input, so next() returns the whole
        // template as one string.
        String conf = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("@DIR@", dir.getPath())
                .replace("@PORT@", String.valueOf(port)).replace("@USER@", user).replace("@GROUP@", group);
        Files.write(new File(dir, "httpd.conf").toPath(), conf.getBytes("UTF-8"));
        // The password line has the htpasswd {SHA} form: the user, a colon, {SHA} and the Base64
        // of the password's SHA-1 digest.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(PASSWORD.getBytes("UTF-8"));
        Files.write(new File(dir, "passwd").toPath(), (USER + ":{SHA}" + Base64.getEncoder().encodeToString(sha) + "\n").getBytes("UTF-8"));
        // Under root the folder is handed to www-data, so the server can read and write it as the
        // user named in the config.
        if (root)
            new ProcessBuilder("chown", "-R", user + ":" + group, dir.getPath()).inheritIO().start().waitFor();
        process = new ProcessBuilder("setsid", "/usr/sbin/apache2", "-f", new File(dir, "httpd.conf").getPath(), "-DFOREGROUND")
                .redirectErrorStream(true).redirectOutput(new File(dir.getParentFile(), dir.getName() + ".out")).start();
        // Polls up to 100 times at 100 ms intervals, about ten seconds in all, and returns at the
        // first accepted connection.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("apache2 did not start: " + new String(Files.readAllBytes(new File(dir, "error.log").toPath())));
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
