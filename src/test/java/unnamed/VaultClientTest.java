/*
 * Exercises VaultClient against a local directory tree. Before each test a fresh temp root gets
 * two vault folders, the vault.root system property is pointed at it, and a client is configured
 * and connected. Vaults are the root's top-level folders, so tests read and write files under root
 * directly to check listings, whole and multipart uploads, downloads with progress, resume and
 * cancel, and the errors for bad checksums, missing vaults and unconnected use.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class VaultClientTest {
    private File root;
    private VaultClient client;

    @Before
    public void connect() throws Exception {
        root = Files.createTempDirectory("vaults").toFile();
        new File(root, "photos").mkdir();
        new File(root, "music").mkdir();
        // Set before the client is created and connected; the assertions then read and write files
        // straight under this root.
        System.setProperty("vault.root", root.getPath());
        client = new VaultClient();
        client.setSessionInfo(new ConnectionSettings(5, "localhost", 0, "maria", "secret", "/"));
        client.connect();
    }

    /**
     * Each call gets its own temp directory, so equal names from different calls never collide.
     */
    private static File local(String name, byte[] data) throws Exception {
        File f = new File(Files.createTempDirectory("local").toFile(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Deterministic, varying bytes, so a dropped or shifted chunk changes the content; for example
     * i = 7 gives 7 * 31 + 1 = 218, stored as the byte -38.
     */
    private static byte[] data(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++)
            b[i] = (byte) (i * 31 + i / 7);
        return b;
    }

    @Test
    public void listsVaultsAndChangesDirectory() throws Exception {
        Files.write(new File(root, "photos/a.jpg").toPath(), new byte[12]);
        // Vaults come back in name order, and the photos entry reports size 12 for its single
        // 12-byte file.
        RemoteFile[] vaults = client.listFiles("/");
        assertEquals(2, vaults.length);
        assertEquals("music", vaults[0].getName());
        assertEquals("photos", vaults[1].getName());
        assertEquals(12, vaults[1].getSize());
        assertNotNull(vaults[1].getLastModified());
        new File(root, "videos").mkdir();
        // A folder added on disk after connecting is listed once refreshVaults has run.
        client.refreshVaults();
        assertEquals(Arrays.asList("music", "photos", "videos"), Arrays.asList(client.listNames("/", false)));
        client.changeDirectory("photos");
        assertEquals("/photos/", client.getWorkingDirectory());
        // Inside a vault, listNames with a null path yields null, whereas listFiles with null at
        // the root lists the vaults.
        assertNull(client.listNames(null, false));
        client.changeDirectory("/");
        assertEquals(3, client.listFiles(null).length);
        client.disconnect();
        assertFalse(client.isConnected());
        client.connect();
        assertEquals(3, client.listFiles("/").length);
    }

    @Test
    public void uploadsAndDownloadsTheSameBytesWithProgressAndResume() throws Exception {
        final List seen = new ArrayList();
        client.setProgressListener(new ProgressListener() {
            public void progress(long bytes) { seen.add(Long.valueOf(bytes)); }
        }, 0);
        // 3 * 1024 * 1024 + 5 = 3145733 bytes; the last progress value reported must equal this
        // full length.
        byte[] bytes = data(3 * 1024 * 1024 + 5);
        client.uploadFile(new UploadSource(local("big.bin", bytes)), "/photos/big.bin", false, null);
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "photos/big.bin").toPath()));
        assertEquals(Long.valueOf(bytes.length), seen.get(seen.size() - 1));

        File back = new File(Files.createTempDirectory("back").toFile(), "big.bin");
        client.downloadFile(back.getPath(), "/photos/big.bin");
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));

        // Cuts the local copy to its first 1000 bytes; with resume enabled, the next download must
        // still leave all 3145733 bytes in place.
        Files.write(back.toPath(), Arrays.copyOf(bytes, 1000));
        client.enableResume();
        client.downloadFile(back.getPath(), "/photos/big.bin");
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void aCancelStopsOnlyTheRunningDownload() throws Exception {
        byte[] bytes = data(3 * 1024 * 1024);
        Files.write(new File(root, "music/big.bin").toPath(), bytes);
        client.setProgressListener(new ProgressListener() {
            // Cancels on the first progress callback, so the first download must fail with some
            // exception.
            public void progress(long bytesTransferred) { client.cancelTransfer(); }
        }, 0);
        File dir = Files.createTempDirectory("back").toFile();
        try {
            client.downloadFile(new File(dir, "first.bin").getPath(), "/music/big.bin");
            fail();
        } catch (Exception e) {
        }
        // With the listener removed, a second download completes, so a cancel does not carry over
        // to later transfers.
        client.setProgressListener(null, 0);
        File second = new File(dir, "second.bin");
        client.downloadFile(second.getPath(), "/music/big.bin");
        assertArrayEquals(bytes, Files.readAllBytes(second.toPath()));
    }

    @Test
    public void multipartUploadCompletesOrAborts() throws Exception {
        byte[] bytes = data(2 * 1024 * 1024 + 10);
        File f = local("parts.bin", bytes);
        UploadSource source = new UploadSource(f);
        // With 1 MiB parts, 2 * 1024 * 1024 + 10 bytes split into parts of 1048576, 1048576 and 10
        // bytes, indices 0 to 2.
        long partSize = 1024 * 1024;
        UploadSession session = client.startMultipartUpload(source, "/music/parts.bin", null, partSize);
        for (int i = 0; i < 3; i++)
            client.uploadPart(session, source, i, partSize);
        String overall = StreamUtil.computeTreeHash(new FileInputStream(f), null);
        // Completion takes the total length and a tree hash over the whole file, and the assembled
        // target must match the source bytes.
        CompleteResult result = client.completeMultipartUpload(session, bytes.length, overall);
        assertNotNull(result);
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "music/parts.bin").toPath()));

        UploadSession aborted = client.startMultipartUpload(new UploadSource(local("gone.bin", bytes)), "/music/gone.bin", null, partSize);
        client.uploadPart(aborted, source, 0, partSize);
        client.abortMultipartUpload(aborted);
        // Aborting leaves the vault's .uploads folder empty and creates no target file.
        assertEquals(0, new File(root, "music/.uploads").list().length);
        assertFalse(new File(root, "music/gone.bin").exists());
        // A path naming only a vault gives no session.
        assertNull(client.startMultipartUpload(source, "/music", null, partSize));
    }

    @Test
    public void refusesAWrongChecksumAMissingVaultAndWorkBeforeConnect() throws Exception {
        byte[] bytes = data(100);
        UploadSource source = new UploadSource(local("p.bin", bytes));
        // 100 bytes in 64-byte parts give two parts of 64 and 36 bytes.
        UploadSession session = client.startMultipartUpload(source, "/music/p.bin", null, 64);
        client.uploadPart(session, source, 0, 64);
        client.uploadPart(session, source, 1, 64);
        try {
            // A hash not computed from the data must make completion fail with a message
            // mentioning the checksum.
            client.completeMultipartUpload(session, bytes.length, StreamUtil.toHex(new byte[32]));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("checksum"));
        }
        try {
            client.uploadFile(source, "/nothing/p.bin", false, null);
            fail();
        } catch (Exception e) {
            assertEquals("Bucket is not found", e.getMessage());
        }
        try {
            // The local target sits in a folder that does not exist, which surfaces as an
            // IOException.
            client.downloadFile(new File(root, "missing/p.bin").getPath(), "/music/p.bin");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof java.io.IOException);
        }
        // A client given settings but never connected refuses to list and stays disconnected.
        VaultClient idle = new VaultClient();
        idle.setSessionInfo(new ConnectionSettings(5, "localhost", 0, "maria", "secret", "/"));
        try {
            idle.listFiles("/");
            fail();
        } catch (Exception e) {
            assertFalse(idle.isConnected());
        }
    }
}
