package unnamed;

import java.text.ParseException;
import java.util.Locale;

/**
 * Base of the parsers that turn one line of a server's folder listing into a RemoteFile.
 */
public abstract class ListParser {
    /** When set, a line whose date cannot be read is kept with no date. */
    protected boolean ignoreDateErrors = false;

    public abstract void initDateFormat(Locale locale);

    public abstract RemoteFile parseLine(String line) throws ParseException;

    /** The line's fields as split at runs of blanks. */
    protected String[] splitFields(String line) {
        String t = line.trim();
        return t.length() == 0 ? new String[0] : t.split("\\s+");
    }

    /** The text without its leading and trailing blanks. */
    protected String stripSpaces(String s) {
        return s.trim();
    }
}
