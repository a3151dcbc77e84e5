/*
 * Turns one line of a DOS-style directory listing into a RemoteFile. The constructor builds a
 * locale-specific date format through initDateFormat, and parseLine reads every line with it; a
 * later call to initDateFormat replaces it for all lines parsed afterwards. parseLine splits the
 * line into fields. It reads the date and time from the first two fields and a size or directory
 * marker from the third. The name is everything after the third field in the raw line.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** This DosListParser implementation is used to parse DOS style
  * directory listings.
  */
public final class DosListParser extends ListParser
{
    /** The date/time format of DOS style listings. */
    private SimpleDateFormat dateFormat;


    /** Constructor for a parser using DOS style listings.
      */
    public DosListParser()
    {
        super();
        initDateFormat(Locale.getDefault());
    }


    /** Initializes the date format used for this parser. */
    @Override
    public final void initDateFormat(Locale locale)
    {
        // hh with a reads a 12-hour clock plus the locale's AM/PM marker, so "05:13PM" parses as
        // 17:13; two-digit years are placed by SimpleDateFormat's century window.
        dateFormat = new SimpleDateFormat("MM-dd-yy hh:mma", locale);
    }


    /** Parses a single line from a long directory listing.
      * Follows pattern: 08-09-01  05:13PM       <DIR>   directory
      *                  11-06-00  02:23PM                1400 file
      * Returns null if this line has fewer than four fields.
      */
    @Override
    public final RemoteFile parseLine(String line) 
        throws ParseException
    {
        String[] info = splitFields(line);
        if (info.length < 4)
            return null;

        // Parse date & time.
        Date date = null;
        try
        {
            // Fields 0 and 1 are rejoined with one space, so "08-09-01" and "05:13PM" become
            // "08-09-01 05:13PM" however much spacing the line had.
            date = dateFormat.parse(info[0] + " " + info[1]);
        }
        catch (ParseException e)
        {
            // With ignoreDateErrors set, a bad date leaves date null and parsing continues.
            if (!ignoreDateErrors)
                throw e;
        }

        // Determine if this is a file or a directory and find the size.
        boolean isDirectory = false;
        long size = 0;
        if (info[2].equalsIgnoreCase("<DIR>"))
            isDirectory = true;
        else
        {
            try
            {
                size = Long.parseLong(info[2]);
            }
            catch (NumberFormatException nfe)
            {
                // A third field that is neither <DIR> (any case) nor a whole number rejects the
                // line, reported at offset 0.
                throw new ParseException("Failed to parse size: " + info[2], 0);
            }
        }

        // Find the name, which follows the first three fields.
        int idx = 0;
        boolean foundName = true;
        // Each field is searched for from the end of the previous match, so the name keeps its
        // inner spaces: for "11-06-00  02:23PM  1400 my file.txt" idx ends just after "1400",
        // leaving " my file.txt" before stripping.
        for (int i = 0; i < 3; i++)
        {
            idx = line.indexOf(info[i], idx);
            if (idx >= 0)
                idx += info[i].length();
            else
            {
                foundName = false;
                break;
            }
        }
        if (!foundName)
            throw new ParseException("Failed to retrieve name: " + line, 0);

        String name = line.substring(idx);

        // Strip spaces.
        name = stripSpaces(name);

        // 1 = file, 2 = directory
        short fileType = 1;
        if (isDirectory)
            fileType = 2;

        return RemoteFile.create(0, fileType, line, name, size, date);
    }
}
