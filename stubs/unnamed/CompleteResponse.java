/*
 * Stand-in of the vault service's SDK (no registry serves it): where the finished archive is and its id.
 */
package unnamed;

public class CompleteResponse {
    public String location;
    public String archiveId;
}
