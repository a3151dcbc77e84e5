/*
 * Holds two case-insensitive file-name patterns, one of text extensions and one of binary ones. A
 * name matches only when the whole name ends in a dot and one listed extension.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Tells from a file name whether it is text (ASCII) or binary.
 */
public final class TransferTypeDetector {
    public static final TransferTypeDetector ASCII =
            new TransferTypeDetector(".*\\.(txt|text|htm|html|xml|css|js|java|c|h|cpp|properties|csv|ini|sh|bat)");
    public static final TransferTypeDetector BINARY =
            new TransferTypeDetector(".*\\.(zip|gz|tgz|jar|exe|dll|so|bin|jpg|jpeg|png|gif|bmp|pdf|mp3|mp4|avi)");

    private final Pattern pattern;

    private TransferTypeDetector(String regex) {
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    public boolean matches(String fileName) {
        // A null name matches neither pattern. "A.TXT" is text, but "a.txt.bak" is not, because
        // matches() needs the whole name.
        return fileName != null && pattern.matcher(fileName).matches();
    }
}
