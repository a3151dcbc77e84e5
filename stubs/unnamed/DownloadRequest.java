/*
 * Stand-in of the vault service's SDK (no registry serves it): asks for a job's output, here the archive that the job id names, from an optional range "bytes=N-"; any other range value is ignored.
 */
package unnamed;

public class DownloadRequest {
    public String vaultName;
    public String jobId;
    public String range;
}
