/*
 * Stand-in of the vault service's SDK (no registry serves it): sends one archive whole.
 */
package unnamed;

import java.io.InputStream;

public class UploadRequest {
    public String accountId;
    public String description;
    public String vaultName;
    public String checksum;
    public InputStream body;
    public long contentLength;
}
