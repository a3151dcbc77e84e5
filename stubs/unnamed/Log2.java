/*
 * Stand-in of the vault service's SDK (no registry serves it): an error on the client's side, such as a store that cannot be read.
 */
package unnamed;

public class Log2 extends RuntimeException {
    public Log2(String message) {
        super(message);
    }
}
