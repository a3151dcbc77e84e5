/*
 * Runs WebDavClient against one in-process WebDavServer that starts before the first test and
 * stops after the last, so files written by one test stay on the server and each test uses its own
 * remote names. Before each test a new client is connected at the root path; newClient wires a
 * listener that records commands, messages and errors, the last prefixed with ERROR, into the
 * shared messages list so tests can match exact output lines. The tests cover listing and paths,
 * transfers with progress, resume and ASCII mode, cancel, rename, copy and delete, locks, OPTIONS
 * and refused states.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebDavClientTest {
    private static WebDavServer server;
    private WebDavClient client;
    /**
     * Filled by every client's listener; tests clear it right before the call whose output they
     * check.
     */
    private final List messages = new ArrayList();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WebDavServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void connect() throws Exception {
        client = newClient("/");
        client.connect();
    }

    private WebDavClient newClient(String remotePath) {
        WebDavClient c = new WebDavClient();
        // remotePath is where the client starts; credentials and port come from the running
        // server.
        c.setSettings(new ConnectionSettings(6, "localhost", server.port, WebDavServer.USER, WebDavServer.PASSWORD, remotePath));
        c.setListener(new MessageListener() {
            public void onCommand(String m) { messages.add(m); }
            public void onMessage(String m) { messages.add(m); }
            public void onError(String m) { messages.add("ERROR " + m); }
        });
        return c;
    }

    private File local(String name, String content) throws Exception {
        // The name is only a suffix of a fresh temp file, so repeated names in different tests do
        // not clash.
        File f = File.createTempFile("dav", name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void connectsListsAndChangesDirectory() throws Exception {
        assertTrue(client.isConnected());
        client.makeDirectory("docs", null);
        // Relative remote paths resolve against the current path, here the root.
        client.put(new UploadSource(local("a", "hello")), "docs/a.txt", false, null);
        boolean docs = false;
        for (RemoteFile f : client.list("/"))
            docs |= f.getName().equals("docs") && f.isDirectory();
        assertTrue(docs);
        client.changeDirectory("docs");
        assertEquals("/docs/", client.getCurrentPath());
        RemoteFile[] inDocs = client.list(null);
        assertEquals(1, inDocs.length);
        assertFalse(inDocs[0].isDirectory());
        assertEquals(5, inDocs[0].getSize());
        assertNotNull(inDocs[0].getLastModified());
        // listNames gives absolute paths, unlike the bare names that list returns.
        assertTrue(Arrays.asList(client.listNames(null, false)).contains("/docs/a.txt"));
        assertEquals(5, client.getContentLength("/docs/a.txt"));
        try {
            client.changeDirectory("/nothing");
            fail();
        } catch (Exception e) {
            // Changing into a missing folder fails with this exact message.
            assertEquals("Info: Path not found", e.getMessage());
        }
        client.disconnect();
        assertFalse(client.isConnected());
    }

    @Test
    public void putsAndGetsTheSameBytesAndResumes() throws Exception {
        final long[] seen = new long[1];
        client.setObserver(new TransferObserver() {
            // Keeps only the latest running total, which after the 10-byte upload must be 10.
            public void bytesTransferred(long total) { seen[0] = total; }
        });
        client.put(new UploadSource(local("b", "0123456789")), "b.bin", false, null);
        assertEquals(10, seen[0]);
        File back = local("c", "");
        client.get(back.getPath(), "b.bin");
        assertEquals("0123456789", read(back));

        File part = local("d", "0123");
        // The local file already holds the first 4 bytes; after the resumed get it holds all 10
        // and resume is off again, so resume applies to one transfer.
        client.resume();
        client.get(part.getPath(), "b.bin");
        assertEquals("0123456789", read(part));
        assertFalse(client.isResuming());

        client.put(new UploadSource(local("e", "abc")), "r.bin", false, null);
        client.resume();
        // A resumed put of the longer file over the 3-byte remote file must leave exactly abcdef
        // on the server.
        client.put(new UploadSource(local("f", "abcdef")), "r.bin", true, null);
        client.get(back.getPath(), "r.bin");
        assertEquals("abcdef", read(back));

        // In ASCII mode the CRLF line ends of the source come back as LF after the round trip.
        client.setTransferMode(TransferMode.ASCII);
        client.put(new UploadSource(local("g", "a\r\nb\r\n")), "t.txt", false, null);
        client.get(back.getPath(), "t.txt");
        assertEquals("a\nb\n", read(back));
    }

    @Test
    public void getsAFileAfterASizeLookupOfAMissingOne() throws Exception {
        client.put(new UploadSource(local("m", "present")), "/data.bin", false, null);
        try {
            // A failed size lookup must not spoil the client: the following get still returns the
            // file.
            client.getContentLength("/nothing.txt");
            fail();
        } catch (Exception e) {
            assertEquals("Info: Path not found", e.getMessage());
        }
        File back = local("n", "");
        client.get(back.getPath(), "/data.bin");
        assertEquals("present", read(back));
        try {
            // A failed get leaves the existing local file as it was.
            client.get(back.getPath(), "/nothing.txt");
            fail();
        } catch (Exception e) {
            assertEquals("present", read(back));
        }
    }

    @Test
    public void listsAFolderHoldingASpacedName() throws Exception {
        client.makeDirectory("spaced", null);
        client.put(new UploadSource(local("s", "spaced")), "spaced/with space.txt", false, null);
        // The listing must show the spaced name as is, with its size and date.
        RemoteFile[] files = client.list("spaced");
        assertEquals(1, files.length);
        assertEquals("with space.txt", files[0].getName());
        assertEquals(6, files[0].getSize());
        assertNotNull(files[0].getLastModified());
    }

    @Test
    public void resumedGetOfALargeFileSkipsTheWholeOffset() throws Exception {
        // 3145735 bytes is 3 MiB plus 7 and the seeded Random makes the data repeatable; with the
        // first 1048576 bytes already local, the resumed get must end with exactly the full data,
        // so the whole 1 MiB offset is skipped with nothing lost or repeated.
        byte[] data = new byte[3145735];
        new java.util.Random(7).nextBytes(data);
        File big = File.createTempFile("dav", "big");
        Files.write(big.toPath(), data);
        client.put(new UploadSource(big), "big.bin", false, null);
        File part = File.createTempFile("dav", "part");
        Files.write(part.toPath(), Arrays.copyOf(data, 1048576));
        client.resume();
        client.get(part.getPath(), "big.bin");
        assertArrayEquals(data, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void cancelledTransferFails() throws Exception {
        client.put(new UploadSource(local("g", "data")), "g.bin", false, null);
        client.setObserver(new TransferObserver() {
            // Cancels on the first progress report, so the get must fail with a message containing
            // cancelled.
            public void bytesTransferred(long total) { client.cancelTransfer(); }
        });
        try {
            client.get(local("h", "").getPath(), "g.bin");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("cancelled"));
        }
    }

    @Test
    public void renamesCopiesAndDeletes() throws Exception {
        client.put(new UploadSource(local("i", "x")), "one.txt", false, null);
        client.rename("one.txt", "two.txt");
        // Copies on the same server by passing this client as the target.
        client.copy("two.txt", client, "three.txt", false, 0, null);
        client.makeDirectory("dir", null);
        List names = Arrays.asList(client.listNames(null, false));
        assertFalse(names.contains("/one.txt"));
        assertTrue(names.contains("/two.txt") && names.contains("/three.txt"));
        // delete takes both folders and files; removeFile on a file already gone throws
        // WebDavException.
        client.delete("dir");
        client.removeFile("two.txt");
        client.delete("three.txt");
        names = Arrays.asList(client.listNames(null, false));
        assertFalse(names.contains("/two.txt") || names.contains("/three.txt") || names.contains("/dir/"));
        try {
            client.removeFile("two.txt");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof WebDavException);
        }
    }

    @Test
    public void locksShowsAndUnlocks() throws Exception {
        client.put(new UploadSource(local("j", "x")), "locked.txt", false, null);
        // Lock options are flag-prefixed strings: the output below shows -s sets the scope and -o
        // the owner, and -t300 and -tinfinite are accepted while -tsoon is refused.
        client.lock("locked.txt", "-t300", "-sexclusive", "-omaria");
        messages.clear();
        client.showLocks("locked.txt");
        // showLocks prints each detail as its own message, so the checks match whole lines.
        assertTrue(messages.toString(), messages.contains("Exclusive "));
        assertTrue(messages.contains("write lock"));
        assertTrue(messages.contains("   owner: maria"));
        // Unlocking with the same owner leaves the file with no locks.
        client.unlock("locked.txt", "-omaria");
        messages.clear();
        client.showLocks("locked.txt");
        assertTrue(messages.contains("No locks on /locked.txt"));

        client.lock("locked.txt", "-tinfinite", "-sshared", null);
        messages.clear();
        client.showLocks("locked.txt");
        assertTrue(messages.contains("Shared "));
        try {
            client.lock("locked.txt", "-tsoon", null, null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof WebDavException);
        }
    }

    @Test
    public void optionsAndRefresh() throws Exception {
        assertNotNull(client.getOptions());
        // getOptions also prints the allowed methods through the listener.
        assertTrue(messages.contains("Allowed methods by http OPTIONS: "));
        client.refresh();
        try {
            // Setting the date of a missing file throws WebDavException.
            client.setLastModified("nothing.txt", new java.util.Date());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof WebDavException);
        }
    }

    @Test
    public void refusesWhatTheStateForbids() throws Exception {
        // A client that never connected refuses listing, and a connected one refuses a second
        // connect.
        WebDavClient idle = newClient("/");
        try {
            idle.list("/");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("not yet connected"));
        }
        try {
            client.connect();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("already been connected"));
        }
        client.put(new UploadSource(local("k", "x")), "plain.txt", false, null);
        // Starting at a file rather than a folder makes connect fail with the path-not-found
        // message and leaves the client disconnected.
        WebDavClient onFile = newClient("/plain.txt");
        try {
            onFile.connect();
            fail();
        } catch (Exception e) {
            assertEquals("Info: Path not found", e.getMessage());
        }
        assertFalse(onFile.isConnected());
    }
}
