package callbacks;

/**
 * The action a confirm dialog runs when the user accepts it.
 */
public interface ActionHandler {
    void onAction();
}
