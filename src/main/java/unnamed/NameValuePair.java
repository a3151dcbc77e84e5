/*
 * Pairs a key string with a value string in package-visible fields.
 */
package unnamed;

public class NameValuePair {

    String key = "";
    String value = "";

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
