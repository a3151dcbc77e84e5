/*
 * Stand-in of the vault service's SDK (no registry serves it): a signed-in session with the service.
 */
package unnamed;

public interface Connection {
}
