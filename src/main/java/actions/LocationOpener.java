package actions;

/**
 * Opens the folder that holds the item a dialog shows.
 */
public interface LocationOpener {
    void open();
}
