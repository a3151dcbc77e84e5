/*
 * Stand-in of the vault service's SDK (no registry serves it): an error on the client's side, such as a store that cannot be read.
 */
package unnamed;

public class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }
}
