/*
 * Functional interface whose single no-argument method apply returns an Object.
 */
package app.functional;

/**
 * generator.
 *
 */
@FunctionalInterface
public interface ResultProducer<T1, T2, R> {
    Object apply();
}
