/*
 * Stand-in of the vault service's SDK (no registry serves it): the client of the service. It does
 * the service's work on this machine: vaults are the folders of the FileStore's root, archives are
 * the files in them, named by their description, and multipart uploads keep their parts in the
 * vault's folder .uploads until they are completed or aborted. Checksums are SHA-256 tree hashes.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class ApiClient {
    private final File root;
    private ProgressMonitor monitor;
    private boolean shutDown;

    /**
     * This stub ignores the connection, so nothing is signed or sent anywhere and every call works
     * on the store's local folder, whereas a service client sends its requests through the
     * session.
     */
    public ApiClient(Connection connection, FileStore store) {
        this.root = store.root;
    }

    public void setProgressMonitor(ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public ListResponse listVaults(ListRequest request) {
        root.mkdirs();
        File[] dirs = open().listFiles();
        if (dirs == null)
            throw new ClientException("Cannot read the vault store " + root);
        Arrays.sort(dirs);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ListResponse response = new ListResponse();
        response.vaultList = new ArrayList();
        for (File dir : dirs) {
            if (!dir.isDirectory() || dir.getName().startsWith("."))
                continue;
            Vault v = new Vault();
            v.name = dir.getName();
            v.creationDate = format.format(new Date(attributes(dir).creationTime().toMillis()));
            long size = 0;
            for (File f : dir.listFiles())
                if (f.isFile())
                    size += f.length();
            v.size = Long.valueOf(size);
            response.vaultList.add(v);
        }
        return response;
    }

    public void uploadArchive(UploadRequest request) throws IOException {
        File archive = new File(vault(request.vaultName), archiveName(request.description));
        receive(request.body, archive);
        check(archive, request.checksum, archive.length() == request.contentLength);
    }

    public DownloadResponse getJobOutput(DownloadRequest request) throws IOException {
        File archive = new File(vault(request.vaultName), request.jobId);
        if (!archive.isFile())
            throw new ServiceException("ResourceNotFoundException: job " + request.jobId);
        DownloadResponse response = new DownloadResponse();
        response.checksum = request.range == null ? checksum(archive) : null;
        response.body = new FileInputStream(archive);
        if (request.range != null && request.range.matches("bytes=\\d+-"))
            response.body.skip(Long.parseLong(request.range.substring(6, request.range.length() - 1)));
        return response;
    }

    public InitiateResponse initiateMultipartUpload(InitiateRequest request) throws IOException {
        InitiateResponse response = new InitiateResponse();
        response.uploadId = UUID.randomUUID().toString();
        File dir = new File(vault(request.vaultName), ".uploads/" + response.uploadId);
        dir.mkdirs();
        Files.write(new File(dir, ".description").toPath(), archiveName(request.description).getBytes("UTF-8"));
        return response;
    }

    public void uploadMultipartPart(UploadPartRequest request) throws IOException {
        long start = Long.parseLong(request.range.replaceAll("bytes (\\d+)-.*", "$1"));
        File part = new File(upload(request.vaultName, request.uploadId), String.format("%020d", start));
        receive(request.body, part);
        check(part, request.checksum, true);
    }

    public CompleteResponse completeMultipartUpload(CompleteRequest request) throws IOException {
        File dir = upload(request.vaultName, request.uploadId);
        String name = new String(Files.readAllBytes(new File(dir, ".description").toPath()), "UTF-8");
        File archive = new File(vault(request.vaultName), name);
        File[] parts = dir.listFiles();
        Arrays.sort(parts);
        OutputStream out = new FileOutputStream(archive);
        try {
            for (File part : parts)
                if (!part.getName().startsWith("."))
                    Files.copy(part.toPath(), out);
        } finally {
            out.close();
        }
        check(archive, request.checksum, archive.length() == Long.parseLong(request.archiveSize));
        delete(dir);
        CompleteResponse response = new CompleteResponse();
        response.archiveId = name;
        response.location = "/-/vaults/" + request.vaultName + "/archives/" + name;
        return response;
    }

    public void abortMultipartUpload(AbortRequest request) {
        delete(upload(request.vaultName, request.uploadId));
    }

    public void shutdown() {
        shutDown = true;
    }

    private File open() {
        if (shutDown)
            throw new ClientException("The client has been shut down");
        return root;
    }

    private File vault(String name) {
        File dir = new File(open(), name);
        if (name == null || !dir.isDirectory())
            throw new ServiceException("ResourceNotFoundException: vault " + name);
        return dir;
    }

    private File upload(String vaultName, String uploadId) {
        File dir = new File(vault(vaultName), ".uploads/" + uploadId);
        if (!dir.isDirectory())
            throw new ServiceException("ResourceNotFoundException: upload " + uploadId);
        return dir;
    }

    private static String archiveName(String description) {
        return description != null ? new File(description).getName() : UUID.randomUUID().toString();
    }

    private void receive(InputStream body, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            StreamUtil.copy(body, out, monitor);
        } finally {
            out.close();
        }
    }

    /** Refuses, and drops, what arrived when its tree hash or size is not what the client sent. */
    private static void check(File received, String expected, boolean sizeMatches) throws IOException {
        if (!sizeMatches || !checksum(received).equalsIgnoreCase(String.valueOf(expected))) {
            received.delete();
            throw new ServiceException("InvalidParameterValueException: checksum or size does not match the data");
        }
    }

    private static String checksum(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return StreamUtil.computeChecksum(in);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static BasicFileAttributes attributes(File f) {
        try {
            return Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        } catch (IOException e) {
            throw new ClientException(e.getMessage());
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }
}
