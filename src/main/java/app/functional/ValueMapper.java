package app.functional;

/**
 * Calculation and conversion type.
 *
 */
@FunctionalInterface
public interface ValueMapper<T, R> {
    /**
     * Turns one input into one result, which may differ in type.
     */
    R apply(T t);
}
