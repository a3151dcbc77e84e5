/*
 * Holds a fixed set of SSH algorithm names, each tagged with a category number, and looks them up
 * by exact name. The constants are private and registered in a static Hashtable, so forName is the
 * only way to get one from outside, and an unknown name gives null. toString turns the category
 * into a label and puts it before the name.
 */
package unnamed;

import java.util.Hashtable;

public final class SshAlgorithm {

    private static SshAlgorithm TRIPLE_DES_CBC = new SshAlgorithm("3des-cbc", 0),

    BLOWFISH_CBC = new SshAlgorithm("blowfish-cbc", 0),

    AES128_CBC = new SshAlgorithm("aes128-cbc", 0),

    AES192_CBC = new SshAlgorithm("aes192-cbc", 0),

    AES256_CBC = new SshAlgorithm("aes256-cbc", 0);

    private static SshAlgorithm NONE = new SshAlgorithm("none", 1),

    ZLIB = new SshAlgorithm("zlib", 1);

    private static SshAlgorithm DIFFIE_HELLMAN_GROUP1_SHA1 = new SshAlgorithm("diffie-hellman-group1-sha1", 2);

    private static SshAlgorithm SSH_RSA = new SshAlgorithm("ssh-rsa", 3),

    SSH_DSS = new SshAlgorithm("ssh-dss", 3);

    private static SshAlgorithm HMAC_MD5_96 = new SshAlgorithm("hmac-md5-96", 4),

    HMAC_MD5 = new SshAlgorithm("hmac-md5", 4),

    HMAC_SHA1_96 = new SshAlgorithm("hmac-sha1-96", 4),

    HMAC_SHA1 = new SshAlgorithm("hmac-sha1", 4);
    /**
     * Filled once in the static block below. Static initializers run in source order, so the
     * constants above already exist when they are registered.
     */
    private static Hashtable byName = new Hashtable();
    private String name;
    private int category;

    static {
        byName.put(TRIPLE_DES_CBC.name, TRIPLE_DES_CBC);
        byName.put(BLOWFISH_CBC.name, BLOWFISH_CBC);
        byName.put(AES128_CBC.name, AES128_CBC);
        byName.put(AES192_CBC.name, AES192_CBC);
        byName.put(AES256_CBC.name, AES256_CBC);
        byName.put(NONE.name, NONE);
        byName.put(ZLIB.name, ZLIB);
        byName.put(DIFFIE_HELLMAN_GROUP1_SHA1.name,
                DIFFIE_HELLMAN_GROUP1_SHA1
        );
        byName.put(SSH_RSA.name, SSH_RSA);
        byName.put(SSH_DSS.name, SSH_DSS);
        byName.put(HMAC_MD5_96.name, HMAC_MD5_96);
        byName.put(HMAC_MD5.name, HMAC_MD5);
        byName.put(HMAC_SHA1_96.name, HMAC_SHA1_96);
        byName.put(HMAC_SHA1.name, HMAC_SHA1);

    }

    /**
     * Lookup is exact and case-sensitive; Hashtable.get throws NullPointerException for a null
     * name.
     */
    public static SshAlgorithm forName(String name) {
        return (SshAlgorithm) byName.get(name);
    }


    private SshAlgorithm(String name, int category) {
        this.name = name;
        this.category = category;
    }


    @Override
    public final String toString() {
        String type = null;
        // Categories 0 to 4 match the groups of constants above; for example forName("zlib") has
        // category 1 and prints "Compression algorithm zlib". Every constant uses one of these
        // five values, so none of them reaches the default branch.
        switch (category) {
            case 0:
                type = "Cipher algorithm";
                break;
            case 1:
                type = "Compression algorithm";
                break;
            case 2:
                type = "Key-exchange algorithm";
                break;
            case 3:
                type = "Key-pair algorithm";
                break;
            case 4:
                type = "MAC algorithm";
                break;
            default:
                throw new InternalError(
                        "Internal inconsistency - SSHFTPAlgorithm.toString()"
                );
        }

        return type + " " + name;
    }
}
