package unnamed;

/**
 * Options for making a remote folder; none are defined yet.
 */
public class CreateOptions {
}
