/*
 * Stand-in of the vault service's SDK (no registry serves it): ends a multipart upload with its size and tree hash.
 */
package unnamed;

public class CompleteRequest {
    public String accountId;
    public String archiveSize;
    public String vaultName;
    public String checksum;
    public String uploadId;
}
