package unnamed;

/**
 * A multipart upload started on the vault service: its id, the vault and the archive key.
 */
public class UploadSession {
    public String uploadId;
    public String vaultName;
    public String archiveDescription;

    public UploadSession(String uploadId, String vaultName, String archiveDescription) {
        this.uploadId = uploadId;
        this.vaultName = vaultName;
        this.archiveDescription = archiveDescription;
    }
}
