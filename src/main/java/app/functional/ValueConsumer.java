/*
 * Functional interface whose single method accept takes one value and returns nothing.
 */
package app.functional;

/**
 * Consumer.
 *
 */
@FunctionalInterface
public interface ValueConsumer<T> {
    void accept(T t);
}
