package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.apache.webdav.lib.properties.ResourceTypeProperty;

/**
 * The WebDAV client's session: one Slide WebdavResource, pointed at the path in use, with the
 * transfers that report to a TransferState.
 */
public class WebDavSession {
    /** The HTTP date form of getlastmodified. */
    public static final SimpleDateFormat[] DATE_FORMATS = { new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US) };

    static {
        DATE_FORMATS[0].setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final WebdavResource resource;
    private int retryCount;
    private int transferType = TransferMode.BINARY.getType();
    private String lineSeparator = System.getProperty("line.separator");

    public WebDavSession(HttpURL url, ConnectionSettings settings, MessageListener listener) throws IOException {
        this(new WebdavResource(url));
    }

    private WebDavSession(WebdavResource resource) {
        this.resource = resource;
    }

    public void setCredentials(Credentials credentials) {
        resource.setCredentials(credentials);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeout(long timeout) {
        try {
            resource.getSessionInstance(resource.getHttpURL()).setTimeout((int) timeout);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    /** Connects again to the URL, trying once more for each retry. */
    public void reconnect(HttpURL url) throws IOException {
        for (int i = 0;; i++) {
            try {
                resource.setHttpURL(url);
                return;
            } catch (IOException e) {
                if (i >= retryCount || e instanceof HttpException)
                    throw e;
            }
        }
    }

    public void close() {
        try {
            resource.close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public String getPath() {
        return resource.getPath();
    }

    /** Points the session at a path and reads its properties. */
    public void setPath(String path) throws URIException {
        try {
            resource.setPath(path);
        } catch (URIException e) {
            throw e;
        } catch (IOException e) {
            throw new URIException(e.getMessage());
        }
    }

    public boolean exists() {
        return resource.exists();
    }

    public boolean isCollection() {
        return resource.isCollection();
    }

    public ResourceTypeProperty getResourceType() {
        return resource.getResourceType();
    }

    /** The last part of the path; a collection's trailing slash is left out. */
    public String getName() {
        String path = getPath().replaceAll("/$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public long getLastModified() {
        return resource.getGetLastModified();
    }

    public long getContentLength() {
        return resource.getGetContentLength();
    }

    public String getDetails() {
        return resource.getGetContentType();
    }

    public String toString() {
        return resource.toString();
    }

    public String getStatusMessage() {
        return resource.getStatusMessage();
    }

    /**
     * The children from a PROPFIND of depth 1. Slide names a child from the last part of its
     * href, which is empty for a collection's href with a trailing slash, so each child is read
     * from its own href, kept escaped as the server sent it.
     */
    public Vector getChildResources() throws IOException {
        Vector children = new Vector();
        String self = resource.getPath().replaceAll("/$", "");
        for (Enumeration e = resource.propfindMethod(resource.getPath(), DepthSupport.DEPTH_1); e.hasMoreElements();) {
            String href = URIUtil.getPath(((ResponseEntity) e.nextElement()).getHref());
            if (!URIUtil.decode(href).replaceAll("/$", "").equals(self))
                children.add(new WebDavSession(new WebdavResource(new HttpURL(resource.getHttpURL(), new HttpURL(href.toCharArray())))));
        }
        return children;
    }

    public LockDiscoveryProperty getLockDiscovery(String path) throws IOException {
        return resource.lockDiscoveryPropertyFindMethod(path);
    }

    public boolean lock(String path, String owner, int timeout, short scope) throws IOException {
        return resource.lockMethod(path, owner, timeout, scope);
    }

    public boolean unlock(String path, String owner) throws IOException {
        return resource.unlockMethod(path, owner);
    }

    public boolean move(String source, String destination) throws IOException {
        return resource.moveMethod(source, destination);
    }

    public boolean copy(String source, String destination) throws IOException {
        return resource.copyMethod(source, destination);
    }

    public boolean delete(String path) throws IOException {
        return resource.deleteMethod(path);
    }

    public boolean makeCollection(String path) throws IOException {
        return resource.mkcolMethod(path);
    }

    public boolean setProperty(String path, PropertyName name, String value, boolean set) throws IOException {
        return resource.proppatchMethod(path, name, value, set);
    }

    public boolean options(String path) throws IOException {
        return resource.optionsMethod(path);
    }

    public Enumeration getAllowedMethods() {
        return resource.getAllowedMethods();
    }

    public Enumeration getDavCapabilities() {
        return resource.getDavCapabilities();
    }

    /**
     * Gets a file. Resuming keeps the local file's bytes and appends what follows them; in ASCII
     * mode line ends become the line separator.
     */
    public boolean download(String path, String localFile, TransferState state, boolean resuming) throws IOException {
        File file = new File(localFile);
        long offset = resuming ? file.length() : 0;
        InputStream in = resource.getMethodData(path);
        if (resource.getStatusCode() >= 300) {
            in.close();
            return false;
        }
        OutputStream out = new FileOutputStream(file, resuming);
        try {
            skip(in, offset);
            copy(new Progress(in, state, offset), out);
        } finally {
            in.close();
            out.close();
        }
        return true;
    }

    /**
     * Puts a file. A resumed upload sends only what follows the offset that the server already
     * holds, after those bytes as the server has them.
     */
    public boolean upload(InputStream in, String path, TransferState state, boolean resumePut, boolean resuming,
            long offset, long length, boolean setTimestamp) throws IOException {
        InputStream body = in;
        if (resuming && offset > 0) {
            skip(in, offset);
            body = new java.io.SequenceInputStream(resource.getMethodData(path), in);
        }
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        try {
            copy(new Progress(body, state, 0), data);
        } finally {
            in.close();
        }
        return resource.putMethod(path, data.toByteArray());
    }

    /** Skips the whole offset, as one skip may skip fewer bytes than asked. */
    private static void skip(InputStream in, long offset) throws IOException {
        for (long n; offset > 0 && (n = in.skip(offset)) > 0;)
            offset -= n;
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        boolean ascii = transferType == TransferMode.ASCII.getType();
        while ((n = in.read(buf)) > 0) {
            if (ascii)
                out.write(new String(buf, 0, n, "ISO-8859-1").replaceAll("\r?\n", lineSeparator).getBytes("ISO-8859-1"));
            else
                out.write(buf, 0, n);
        }
    }

    /** Counts the bytes read for the observer and stops when the transfer is cancelled. */
    private static final class Progress extends FilterInputStream {
        private final TransferState state;
        private long total;

        Progress(InputStream in, TransferState state, long start) {
            super(in);
            this.state = state;
            this.total = start;
            state.cancelled = false;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (state.cancelled)
                throw new IOException("Transfer cancelled");
            int n = super.read(b, off, len);
            if (n > 0) {
                total += n;
                if (state.observer != null)
                    state.observer.bytesTransferred(total);
            }
            return n;
        }
    }
}
