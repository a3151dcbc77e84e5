package unnamed;

/**
 * Something that owns a console of the window; null stands for the main window.
 */
public interface ConsoleOwner {
}
