/*
 * Stand-in of the vault service's SDK (no registry serves it): one vault: its name, creation date and the size of its archives.
 */
package unnamed;

public class Vault {
    public String name;
    public String creationDate;
    public Long size;
}
