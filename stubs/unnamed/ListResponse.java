/*
 * Stand-in of the vault service's SDK (no registry serves it): the vaults of an account.
 */
package unnamed;

import java.util.List;

public class ListResponse {
    List vaultList;

    public List getVaultList() {
        return vaultList;
    }
}
