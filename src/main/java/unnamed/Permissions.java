package unnamed;

/**
 * Permissions of a remote item; no connection of this program sets them.
 */
public class Permissions {
}
