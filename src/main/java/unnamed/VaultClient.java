/*
 * Adapts a vault-and-archive storage service to the FileTransferConnection and MultipartUploader
 * contracts. connect builds an ApiClient from the session's user and password, and later
 * operations require that client through checkConnection(true). Remote paths are split into a
 * vault name and a key; the key becomes the archive description when starting multipart uploads
 * and the job id on download. Known vaults are cached in a shared list that findVault reads first
 * and refreshes from the service on a miss. One ProgressMonitor is reused by every upload,
 * download and part, and the resuming flag set by enableResume shapes downloads and is cleared
 * after each upload.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Facade Class
 */
public final class VaultClient extends AbstractClient implements MultipartUploader, FileTransferConnection {

    /**
     * Shared by all instances and fixed to UTC in the static block; listFiles parses each vault's
     * creationDate string with it while holding its lock, as a SimpleDateFormat is not thread-safe.
     */
    private static DateFormat dateFormat = null;

    static {
        // yyyy-MM-dd'T'HH:mm:ssZ
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Null until connect runs and again after disconnect or close, which shut the client down;
     * isConnected only checks that this is set.
     */
    private ApiClient client = null;
    private int status;
    /**
     * Defaults to BINARY; enableResume refuses to turn on resuming while the mode is ASCII.
     */
    private TransferMode transferMode = TransferMode.BINARY;
    /**
     * Set by enableResume; downloadFile then appends to the local file and requests bytes from its
     * current length. uploadFile resets it in its finally block, and clearResuming resets it
     * directly.
     */
    private boolean resuming;
    /**
     * Cache of Vault objects from the last listing; listVaults refills this same list rather than
     * replacing it with a new one.
     */
    private List vaults = new ArrayList();
    private FileStore fileStore = null;
    private Connection connection = null;
    /**
     * Created once per instance and handed to the ApiClient before uploads, so a listener set here
     * sees each transfer made through this object.
     */
    private ProgressMonitor progressMonitor = null;

    public VaultClient() {
        progressMonitor = new ProgressMonitor();
    }


    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Writes straight into the shared monitor's fields; updateInterval is passed through without
     * any range check.
     */
    public final void setProgressListener(ProgressListener listener, long updateInterval) {
        this.progressMonitor.listener = listener;
        this.progressMonitor.updateInterval = updateInterval;
    }


    public final void setListener(ProgressListener listener) {
        progressMonitor.listener = listener;
    }

    public final void setVerbose(boolean verbose) {
    }

    public final ApiClient getClient() {
        return client;
    }

    /**
     * Order matters: the ApiClient needs both the connection and the file store, and the current
     * path is set to root only after the client exists, so later relative paths resolve from "/".
     */
    public final void connect() {
        checkConnection(false);

        connection = createConnection(getSessionInfo());
        fileStore = createFileStore();

        client = new ApiClient(connection, fileStore);

        // default directory
        setCurrentPath("/");
    }


    /**
     * Builds the session from only the user and password of the given SessionInfo; no other
     * session field reaches the endpoint.
     */
    public static Connection createConnection(ConnectionSettings sessionInfo) {
        Endpoint endpoint = new Endpoint(sessionInfo.getUser(), sessionInfo.getPassword());
        return new SessionImpl(endpoint);
    }

    public static FileStore createFileStore() {
        return new FileStore();
    }


    public final long getRemoteFileSize(String source) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Returns the cached vaults unless forceListFromService is true, in which case the service is
     * asked first. The cache is replaced only after a response arrives; service and logging errors
     * go to handleError. The returned array is a new array filled from the cache at that moment.
     */
    private Vault[] listVaults(boolean forceListFromService) {

        Vault[] result = null;

        if (forceListFromService || vaults == null) {

            checkConnection(true);
            logMessage("LIST Vaults", true);

            List vaultList = null;
            try {
                ListRequest request = new ListRequest();
                request.accountId = "-";
                ListResponse response = this.client.listVaults(request);

                vaultList = response.getVaultList();

                // Clear and refill under the instance lock, the same lock findVault holds, so a
                // lookup never scans a half-filled cache.
                synchronized (this) {
                    vaults.clear();
                    vaults.addAll(vaultList);
                }
            } catch (ServiceException e) {
                handleError(e);
            } catch (ClientException e) {
                handleError(e);
            }

            logMessage("Succeeded", false);

        } else {
            logMessage("LIST Vaults (cached)", true);
        }

        if (vaults != null) {
            result = new Vault[vaults.size()];
            result = (Vault[]) vaults.toArray(result);
        }
        return result;
    }

    /**
     * Matches the vault part of the path exactly and case-sensitively. A miss in the cache
     * triggers one forced refresh and a second scan, so a vault created since the last listing is
     * still found. Returns null for an empty path, an empty vault part, or no match after the
     * refresh.
     */
    private synchronized Vault findVault(String vaultName) {

        if (isEmptyPath(vaultName)) return null;
        String filter = getVaultName(vaultName);
        if (isEmptyPath(filter)) return null;

        Vault[] vaultArray = this.listVaults(false);

        for (int i = 0; i < vaultArray.length; i++) {
            Vault item = vaultArray[i];
            if (item.name.equals(filter)) {
                return vaultArray[i];
            }
        }

        // if the vault is not in the cached list, refresh the list

        vaultArray = this.listVaults(true);

        for (int i = 0; i < vaultArray.length; i++) {
            Vault item = vaultArray[i];
            if (item.name.equals(filter)) {
                return vaultArray[i];
            }
        }

        logger.warn("Vault not found with name:" + filter);
        return null;
    }


    public final void setTransferMode(TransferMode mode) {
        transferMode = mode;
    }

    public final void enableResume() throws TransferException {
        if (transferMode.equals(TransferMode.ASCII)) {
            throw new TransferException("Resume only supported for BINARY transfers");
        }

        resuming = true;
    }

    public final void cancelTransfer() {
        logger.debug("cancel Transfer performed");
        progressMonitor.cancel();
    }

    /**
     * Reads the source twice, once to compute its tree hash and once to send it, so the input
     * stream must support mark and reset. The destination must resolve to an existing vault and a
     * non-null key, otherwise a TransferException is raised inside the try and passed to
     * handleError.
     */
    public final void uploadFile(UploadSource file, String destinationPath, boolean isAppend, TransferOptions attributes) {

        UploadRequest uploadRequest = null;
        InputStream fstream = null;

        checkConnection(true);

        try {

            logMessage("PUT  to " + destinationPath + ", Transfer Mode:" + transferMode.getName() + " " + (getSessionInfo().isCompressed() ? "GZip Compressed" : ""), true);

            String parentPath = resolvePath(destinationPath);

            Vault destinationVault = findVault(parentPath);
            if (destinationVault == null)
                throw new TransferException("Bucket is not found");

            String archiveDescription = getKeyName(parentPath);
            if (archiveDescription == null)
                throw new TransferException("Key is not found");


            // binary transfer

            fstream = file.getInputStream();
            // Marks the start of the stream so the reset after hashing rewinds the upload body to
            // the same point the hash pass began from; the hash pass reads the whole body, so the
            // mark must not expire.
            fstream.mark(Integer.MAX_VALUE);

            String checksum = StreamUtil.computeTreeHash(fstream, this.progressMonitor);


            // reset the stream
            fstream.reset();

            // start() comes after the hash pass, even though that pass also receives the monitor.
            if (progressMonitor != null)
                progressMonitor.start();


            // upload the file

            this.client.setProgressMonitor(progressMonitor);

            uploadRequest = new UploadRequest();
            uploadRequest.accountId = null;
            uploadRequest.description = file.getDescription();
            uploadRequest.vaultName = destinationVault.name;
            uploadRequest.checksum = checksum;
            uploadRequest.body = fstream;
            // The length comes from the source's reported size, not from counting the stream, so
            // the two must agree.
            uploadRequest.contentLength = file.getSize();

            client.uploadArchive(uploadRequest);

            if (progressMonitor != null)
                progressMonitor.complete();

            logMessage("Succeeded", false);

        } catch (Exception e) {
            handleError(e);
        } finally {
            // Runs on success and failure alike, so resume mode never carries over past an upload.
            resuming = false;
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * The vault part of the source path names the vault, and its key part is taken as the job id
     * whose output is fetched. Any throwable, checked ones included, leaves through sneakyThrow at
     * the end, so callers may receive exceptions this signature does not declare.
     */
    public final void downloadFile(String destinationLocalFile, String sourcePath) {
        try {

            String vaultName = getVaultName(sourcePath);
            String jobId = getKeyName(sourcePath);

            OutputStream out = null;

            TreeHashInputStream dataStream = null;
            DownloadResponse downloadResponse = null;

            if (vaultName == null) throw new TransferException("Vault name is null");
            if (jobId == null) throw new TransferException("JobID is null");

            try {


                File output = null;

                long position = 0;

                // ensure the destination file exists
                output = new File(destinationLocalFile);
                if (!output.exists()) {
                    output.createNewFile();
                }

                // The resume offset is the existing local length: a 1000-byte partial file gives
                // position 1000 and the range value "bytes=1000-", and the output opens in
                // append mode so the new bytes follow the old ones.
                if (resuming)
                    position = output.length();

                out = new FileOutputStream(output, resuming);

                // download the file

                logMessage("GET Job " + jobId + " to: " + destinationLocalFile, true);

                // create download request

                DownloadRequest downloadRequest = new DownloadRequest();
                downloadRequest.vaultName = vaultName;
                downloadRequest.jobId = jobId;
                if (resuming)
                    downloadRequest.range = "bytes=" + position + "-";

                // get response

                downloadResponse = this.client.getJobOutput(downloadRequest);

                // Wrapping the body lets the tree hash be computed while copyStream writes the
                // file, without a second read.
                dataStream = new TreeHashInputStream(new BufferedInputStream(downloadResponse.body));


                // Reset so progress counts only this download's bytes rather than totals left on
                // the shared monitor.
                if (progressMonitor != null)
                    progressMonitor.bytesTransferred = 0;

                this.copyStream(dataStream, out, progressMonitor);

            } catch (IOException e) {
                handleError(e);
            } catch (NoSuchAlgorithmException e) {
                handleError(e);
            } finally {

                if (dataStream != null) {
                    try {
                        dataStream.close();
                    } catch (Exception e) {
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }

                // Verification runs in finally after both streams are closed, because the tree
                // hash is only read once dataStream reports closed. It runs only when getJobOutput
                // returned a response and is skipped when the server sent no checksum. The
                // comparison ignores case since the local value is hex text from toHex.
                if (dataStream != null && downloadResponse != null) {
                    try {

                        if (!dataStream.closed)
                            throw new IOException("Stream must be closed before getting the tree hash");

                        String checksum = StreamUtil.toHex(dataStream.getTreeHash());

                        if (downloadResponse.checksum != null && !checksum.equalsIgnoreCase(downloadResponse.checksum)) {
                            throw new TransferException("Client side computed hash doesn't match server side hash; possible data corruption");
                        }
                    } catch (IOException e) {
                        throw e;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lists only at the vault level. A path that names an existing vault raises
     * UnsupportedOperationException, which handleError receives like any other failure. Otherwise
     * each vault from a fresh service listing becomes one RemoteFile with its name, size and
     * creation date. A date that fails to parse leaves that entry's date null; the vault is still
     * listed.
     */
    public final RemoteFile[] listFiles(String sourcePath) {

        checkConnection(true);

        List list = null;

        try {

            String requestSourcePath = this.resolvePath(sourcePath);

            logMessage("LIST " + requestSourcePath, true);

            // if there is a vault in the source's end, there are no files
            Vault sourcePathVault = this.findVault(requestSourcePath);
            if (sourcePathVault != null) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            Vault[] vaults = this.listVaults(true);


            list = new ArrayList(vaults.length);

            for (int i = 0; i < vaults.length; i++) {
                Vault item = vaults[i];

                String name = item.name;
                String createDate = item.creationDate;

                Date date = null;
                try {

                    synchronized (dateFormat) {
                        date = dateFormat.parse(createDate);
                    }
                } catch (ParseException ex1) {
                }

                RemoteFile fi = RemoteFile.create(5, (short) 2, null,
                        name, item.size.longValue(), date);

                list.add(fi);
            }

        } catch (Exception e) {
            handleError(e);
        }

        RemoteFile[] fileInfos = new RemoteFile[list.size()];
        list.toArray(fileInfos);

        logMessage("Succeeded", false);
        return fileInfos;
    }

    /**
     * Returns null when the path names an existing vault. Otherwise it returns the names of all
     * vaults from a forced refresh, in listing order.
     */
    public final String[] listNames(String sourcePath, boolean dirsOnly) throws TransferException {

        try {
            if (false) {
                throw (TransferException) null;
            }
            String requestSourcePath = this.resolvePath(sourcePath);

            logMessage("LIST " + requestSourcePath, true);

            // if there is a vault in the source's end, there are no files
            Vault sourcePathVault = this.findVault(requestSourcePath);
            if (sourcePathVault != null) {
                return null;
            }

            Vault[] vaultArray = this.listVaults(true);
            String[] result = new String[vaultArray.length];

            for (int i = 0; i < result.length; i++) {
                Vault item = vaultArray[i];
                result[i] = item.name;
            }

            logMessage("Succeeded", false);
            return result;

        } catch (TransferException e) {
            throw new TransferException(e.getMessage());
        }
    }

    public final void makeDirectory(String path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void rename(String sourcePath, String destinationPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void deleteFile(String path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void setPermissions(String item, Permissions permissions) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A slash is appended before resolving. An empty resolved path means root and is always
     * accepted. A path with a vault part is accepted without asking the service whether that vault
     * exists; any other path goes to reportError.
     */
    public final void changeDirectory(String path) {

        checkConnection(true);

        try {

            String newPath = resolvePath(path + "/");

            if (isEmptyPath(newPath)) {
                setCurrentPath(newPath);
                return;
            }

            String vault = this.getVaultName(newPath);
            if (vault != null) {
                setCurrentPath(newPath);
                return;
            }

            reportError("Vault is not found");

        } catch (Exception e) {
            handleError(e);
        }
    }

    public final String getWorkingDirectory() {
        logMessage("Current path: " + getCurrentPath(), false);
        return getCurrentPath();
    }

    /**
     * connect must have run first, since client is null until then.
     */
    public final void disconnect() {
        client.shutdown();
        client = null;
    }

    public final void cancelAndDisconnect() {
        this.cancelTransfer();
        this.disconnect();
    }

    /**
     * Forces a service listing only to refresh the cache; the returned array is discarded.
     */
    public final void refreshVaults() {

        checkConnection(true);
        listVaults(true);
    }

    /**
     * Always throws a TransferException, which leaves through sneakyThrow although the method
     * declares no checked exception.
     */
    public final String getChecksum(String remotePath) {
        try {
            throw new TransferException("Operation not supported.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void transferRemote(String sourcePath, FileTransferConnection destinationDriver, String destinationPath, boolean isAppend, long sourceSize, TransferOptions attributes) {
        try {
            throw new TransferException("Operation not supported.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean isResuming() {
        return resuming;
    }

    public final void clearResuming() {
        resuming = false;
    }

    @Override
    public final boolean isConnected() {
        if (client != null) {
            return true;
        }
        return false;
    }

    public final void close() {
        client.shutdown();
        client = null;
    }

    public final String[] getSupportedCommands() {
        return new String[0];
    }


    // not implemented

    public final void setModificationTime(String path, Date lastModified) throws TransferException {
        throw new TransferException("Operation is not available");
    }

    public final void setFileAttributes(String path, TransferOptions attributes) throws TransferException {
        throw new TransferException("Operation is not available");
    }

    public final TransferOptions getFileAttributes(String path) throws TransferException {
        throw new TransferException("Operation is not available");
    }

    public final void setOwner(String owner) {
    }

    public final void setGroup(String group) {
    }


    /**
     * Rebuilds a session for an upload id obtained earlier, without contacting the service. The
     * source's remote path is split as given, without resolvePath. A null id or source gives null.
     */
    public final UploadSession createUploadTask(String uploadID, UploadSource file) {

        if (uploadID == null || file == null)
            return null;

        String currentPath = file.getRemotePath();

        String vaultName = this.getVaultName(currentPath);
        String archiveDescription = this.getKeyName(currentPath);

        return new UploadSession(uploadID, vaultName, archiveDescription);
    }

    /**
     * Returns null before any service call when the resolved path lacks a vault or key part. The
     * part size is sent as a decimal string, so 1048576 becomes "1048576". The service's upload
     * id, together with the vault and key, forms the session that uploadPart and
     * completeMultipartUpload need.
     */
    public final UploadSession startMultipartUpload(UploadSource file, String destinationPath, TransferOptions attributes, long partSize) {

        UploadSession uploadSession = null;

        checkConnection(true);

        String currentPath = this.resolvePath(destinationPath);

        String vaultName = this.getVaultName(currentPath);
        String archiveDescription = this.getKeyName(currentPath);

        if (vaultName == null || archiveDescription == null) {
            return null;
        }


        try {

            if (progressMonitor != null)
                progressMonitor.start();

            logMessage("Multipart Start Upload for " + currentPath, true);

            String headerValueParts = Long.toString(partSize);

            InitiateRequest initRequest = new InitiateRequest();
            initRequest.accountId = null;
            initRequest.description = file.getDescription();
            initRequest.vaultName = vaultName;
            initRequest.partSize = headerValueParts;

            InitiateResponse init = client.initiateMultipartUpload(initRequest);

            uploadSession = new UploadSession(init.uploadId, vaultName, archiveDescription);

            return uploadSession;

        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }


    /**
     * partNo is zero-based: part n starts at byte partSize * n of the source file.
     */
    public final UploadPartResult uploadPart(UploadSession uploadTask, UploadSource file, int partNo, long partSize) throws TransferException {

        checkConnection(true);

        logMessage("Multipart Upload Part " + partNo, true);

        ChunkStream partStream = null;

        try {

            String vaultName = uploadTask.vaultName;

            long fSize = file.getSize();
            long partCount = (fSize / partSize) + ((fSize % partSize) > 0 ? 1 : 0);
            long startPos = (partSize * partNo);
            long partLength;

            if (partNo < partCount - 1) {
                partLength = partSize;

            } else {
                partLength = fSize % partSize;

                if (partLength == 0) {
                    partLength = partSize;
                }
            }

            partStream = new ChunkStream(file.getFile(), startPos, partLength);
            // The part is read once for its checksum, then reset so the same bytes are sent as the
            // body.
            String checksum = StreamUtil.computeChecksum(partStream);
            partStream.reset();

            // upload part
            if (this.progressMonitor != null) {
                // Progress restarts at zero for each part.
                this.progressMonitor.bytesTransferred = 0;
                this.client.setProgressMonitor(this.progressMonitor);
            }

            UploadPartRequest partRequest = new UploadPartRequest();
            partRequest.accountId = null;
            partRequest.checksum = checksum;
            partRequest.body = partStream;

            partRequest.range = "bytes " + startPos + "-" + (startPos + partLength - 1) + "/*";
            partRequest.uploadId = uploadTask.uploadId;
            partRequest.vaultName = vaultName;

            this.client.uploadMultipartPart(partRequest);

            logMessage("Succeeded", false);

            if (progressMonitor != null)
                progressMonitor.complete();

            // The result carries the whole file size, not this part's length.
            return new UploadPartResult(partNo, file.getName(), checksum, fSize);


        } catch (Exception e) {
            handleError(e);
        } finally {
            if (partStream != null) {
                try {
                    partStream.close();
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }


    /**
     * Finishes the upload named by the session. size is the total archive size, sent as a decimal
     * string, and overallChecksum goes unchanged into both the request and the returned result,
     * alongside the location and archive id from the service.
     */
    public final CompleteResult completeMultipartUpload(UploadSession uploadTask, long size, String overallChecksum) {

        checkConnection(true);
        logMessage("Multipart Complete Upload", true);

        try {

            String vaultName = uploadTask.vaultName;
            String uploadID = uploadTask.uploadId;
            String archiveSize = Long.toString(size);

            CompleteRequest request = new CompleteRequest();
            request.accountId = null;
            request.archiveSize = archiveSize;
            request.vaultName = vaultName;
            request.checksum = overallChecksum;
            request.uploadId = uploadID;

            CompleteResponse complete = this.client.completeMultipartUpload(request);

            return new CompleteResult(complete.location, vaultName, complete.archiveId, overallChecksum);

        } catch (Exception e) {
            handleError(e);
        }

        return null;
    }


    /**
     * Cancels the session's upload on the service; errors reach handleError, as in the other
     * multipart calls.
     */
    public final void abortMultipartUpload(UploadSession uploadTask) {

        checkConnection(true);
        logMessage("Multipart Abort Upload", true);

        try {

            String vaultName = uploadTask.vaultName;

            AbortRequest request = new AbortRequest(vaultName, uploadTask.uploadId);

            this.client.abortMultipartUpload(request);

        } catch (Exception e) {
            handleError(e);
        }
    }


    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast checks nothing at runtime and the original throwable is
        // thrown. At call sites T is inferred as RuntimeException, so the compiler asks for no
        // throws clause. The method never returns; callers write throw sneakyThrow(...) only so
        // the compiler sees that control ends there.
        throw (T) thrown;
    }
}
