/*
 * Stand-in of the vault service's SDK (no registry serves it): drops a multipart upload.
 */
package unnamed;

public class AbortRequest {
    String vaultName;
    String uploadId;

    public AbortRequest(String vaultName, String uploadId) {
        this.vaultName = vaultName;
        this.uploadId = uploadId;
    }
}
