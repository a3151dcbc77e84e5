/*
 * Stand-in of the vault service's SDK (no registry serves it): an error that the service answers.
 */
package unnamed;

public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }
}
