package app.functional;

/**
 * Cancelable action.
 */
@FunctionalInterface
public interface Cancellable {
    /**
     * cancel the pending action.
     */
    void cancel();
}
