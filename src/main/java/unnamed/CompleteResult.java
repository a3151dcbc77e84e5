package unnamed;

/**
 * A finished multipart upload: where the archive is, its vault, id and checksum.
 */
public class CompleteResult {
    public String location;
    public String vaultName;
    public String archiveId;
    public String checksum;

    public CompleteResult(String location, String vaultName, String archiveId, String checksum) {
        this.location = location;
        this.vaultName = vaultName;
        this.archiveId = archiveId;
        this.checksum = checksum;
    }
}
