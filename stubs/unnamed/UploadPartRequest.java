/*
 * Stand-in of the vault service's SDK (no registry serves it): sends one part of a multipart upload.
 */
package unnamed;

import java.io.InputStream;

public class UploadPartRequest {
    public String accountId;
    public String checksum;
    public InputStream body;
    public String range;
    public String uploadId;
    public String vaultName;
}
