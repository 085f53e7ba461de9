package actions;

/**
 * The navigation owner handed to file dialogs; they call nothing on it yet.
 */
public interface NodeManager {
}
