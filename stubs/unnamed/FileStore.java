/*
 * Stand-in of the vault service's SDK (no registry serves it): where the vaults are: a folder named by the system property vault.root, by default the folder vaults in the user's home; each vault is a folder in it and each archive a file.
 */
package unnamed;

import java.io.File;

public class FileStore {
    File root = new File(System.getProperty("vault.root", System.getProperty("user.home") + File.separator + "vaults"));
}
