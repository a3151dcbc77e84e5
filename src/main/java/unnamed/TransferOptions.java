package unnamed;

/**
 * Attributes of a transferred file (also called FileAttributes); no connection reads any yet.
 */
public class TransferOptions {
}
