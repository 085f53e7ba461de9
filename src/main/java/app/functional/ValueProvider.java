package app.functional;

/**
 * Get the results of the expected value.
 *
 */
@FunctionalInterface
public interface ValueProvider<T> {
    /**
     * Takes no input; each call yields one value of type T.
     */
    T get();
}
