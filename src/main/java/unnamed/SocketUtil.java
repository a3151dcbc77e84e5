/*
 * Reports whether a socket is connected by calling Socket.isConnected through reflection, and
 * treats any failure to look up or invoke that method as connected. An IOException raised inside
 * the invoked method is instead passed on to the caller unchecked. The generic rethrow helper
 * makes this possible, letting a checked exception escape a method that declares none.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Socket related utilities.
 * 
 */
public class SocketUtil {

    /**
     * Receives the debug message written whenever the reflective call cannot be used.
     */
    private static Log log = LogFactory.getLog(SocketUtil.class);

    /**
     * Verifies if a {@link java.net.Socket socket} is connected or not.
     * <p>
     * The <code>Socket.isConnected</code> method is called using reflection.
     * We consider a socket is connected if this method cannot be used.
     * </p>
     * 
     * @param socket socket to check.
     * @return true if the socket is connected.
     * @see java.net.Socket#isConnected()
     * An IOException thrown by the invoked method is rethrown unchecked.
     */
    public static boolean isSocketConnected(Socket socket)
    {
        try {
            Method m = Socket.class.getMethod("isConnected", null);

            return ((Boolean)m.invoke(socket, null)).booleanValue();
        }
        catch (InvocationTargetException e) {

            // if an IOException is thrown, repass it
            Throwable t = e.getTargetException();

            // getTargetException unwraps what isConnected itself threw, as opposed to failures of
            // the reflective lookup or call.
            if (t instanceof IOException)
                throw rethrowUnchecked(t);

            // we couldn't use the method - another approach could be used
            // depending on the needs
            log.debug("Could not use Socket.isConnected (" + e.toString() + ")");
            // Any other exception from inside isConnected also yields the connected result.
            return true;

        }
        catch (Exception e) {

            // we couldn't use the method - another approach could be used
            // depending on the needs
            log.debug("Could not use Socket.isConnected (" + e.toString() + ")");
            return true;
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged; the method never returns normally, and its RuntimeException return type only
        // lets callers write throw for the compiler's flow analysis.
        throw (T) thrown;
    }
}
