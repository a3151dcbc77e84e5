/*
 * Stand-in of the vault service's SDK (no registry serves it): where the client signs in. Sign-in is not rebuilt: the stand-in keeps the user and password.
 */
package unnamed;

public class Endpoint {
    String user;
    String password;

    public Endpoint(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
