/*
 * Checks three helpers on their own: turning DOS-style directory listing lines into RemoteFile
 * entries, mapping SSH algorithm names to labelled algorithm objects, and the socket connection
 * check. Each test feeds literal inputs and asserts on the returned values or on the thrown
 * messages.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class ParsersTest {
    @Test
    public void parsesDosListingLines() throws Exception {
        DosListParser parser = new DosListParser();
        // The date format must be set before parseLine; with it, the two-digit years 03 and 00
        // come back as 2003 and 2000.
        parser.initDateFormat(Locale.US);
        RemoteFile dir = parser.parseLine("01-22-03  10:15AM       <DIR>          docs");
        assertTrue(dir.isDirectory());
        assertEquals("docs", dir.getName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2003-01-22 10:15"), dir.getLastModified());
        // A name holding a space survives whole after the size column, and 02:23PM becomes 14:23.
        RemoteFile file = parser.parseLine("11-06-00  02:23PM              1234 a b.txt");
        assertFalse(file.isDirectory());
        assertEquals("a b.txt", file.getName());
        assertEquals(1234, file.getSize());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2000-11-06 14:23"), file.getLastModified());
        // A line not shaped like a listing entry yields null, while a shaped line with a
        // non-numeric size throws with that token in the message.
        assertNull(parser.parseLine("total 12"));
        try {
            parser.parseLine("01-22-03  10:15AM  big  name");
            fail();
        } catch (ParseException e) {
            assertEquals("Failed to parse size: big", e.getMessage());
        }
    }

    @Test
    public void namesSshAlgorithms() {
        assertEquals("Compression algorithm zlib", SshAlgorithm.forName("zlib").toString());
        assertEquals("MAC algorithm hmac-sha1", SshAlgorithm.forName("hmac-sha1").toString());
        assertEquals("Cipher algorithm aes256-cbc", SshAlgorithm.forName("aes256-cbc").toString());
        // Lookup is case sensitive, so the upper-case name finds nothing.
        assertNull(SshAlgorithm.forName("AES256-CBC"));
    }

    @Test
    public void checksSockets() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        assertTrue(SocketUtil.isSocketConnected(socket));
        assertFalse(SocketUtil.isSocketConnected(new Socket()));
        socket.close();
        server.close();
        // A socket that was connected and then closed counts as connected here, and so does null;
        // only the never-connected socket above reports false.
        assertTrue(SocketUtil.isSocketConnected(socket));
        assertTrue(SocketUtil.isSocketConnected(null));
    }
}
