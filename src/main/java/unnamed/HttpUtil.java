package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads small texts over HTTP.
 */
public final class HttpUtil {
    private HttpUtil() {
    }

    /** The first line of the reply, trimmed; null for an empty reply. */
    public static String fetch(String url) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
        try {
            String line = in.readLine();
            return line == null ? null : line.trim();
        } finally {
            in.close();
        }
    }
}
