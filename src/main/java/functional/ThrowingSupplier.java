/*
 * Produces a value without arguments; get may throw any Throwable.
 */
package functional;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws Throwable;
}
