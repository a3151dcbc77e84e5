/*
 * Stand-in of the vault service's SDK (no registry serves it): starts a multipart upload.
 */
package unnamed;

public class InitiateRequest {
    public String accountId;
    public String description;
    public String vaultName;
    public String partSize;
}
