/*
 * Stand-in of the vault service's SDK (no registry serves it): a job's output and the tree hash of the whole archive.
 */
package unnamed;

import java.io.InputStream;

public class DownloadResponse {
    public InputStream body;
    public String checksum;
}
