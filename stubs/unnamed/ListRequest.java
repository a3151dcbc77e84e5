/*
 * Stand-in of the vault service's SDK (no registry serves it): asks for the vaults of an account.
 */
package unnamed;

public class ListRequest {
    public String accountId;
}
