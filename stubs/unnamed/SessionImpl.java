/*
 * Stand-in of the vault service's SDK (no registry serves it): the session of an endpoint.
 */
package unnamed;

public class SessionImpl implements Connection {
    Endpoint endpoint;

    public SessionImpl(Endpoint endpoint) {
        this.endpoint = endpoint;
    }
}
