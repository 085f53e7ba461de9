/*
 * Functional interface whose test method gives a boolean for one given value.
 */
package app.functional;

/**
 * Judgment type
 *
 */
@FunctionalInterface
public interface ValuePredicate<T> {
    boolean test(T t);
}
