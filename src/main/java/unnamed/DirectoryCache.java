package unnamed;

import java.util.Hashtable;
import java.util.List;

/**
 * The folder listings that the program has read, by folder path.
 */
public final class DirectoryCache {
    private static final DirectoryCache INSTANCE = new DirectoryCache();
    private final Hashtable listings = new Hashtable();

    public static DirectoryCache getInstance() {
        return INSTANCE;
    }

    public void put(String folder, List files) {
        listings.put(folder, files);
    }

    public List get(String folder) {
        return (List) listings.get(folder);
    }

    public void clear() {
        listings.clear();
    }
}
