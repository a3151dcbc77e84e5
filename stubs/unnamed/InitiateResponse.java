/*
 * Stand-in of the vault service's SDK (no registry serves it): the id of a started multipart upload.
 */
package unnamed;

public class InitiateResponse {
    public String uploadId;
}
