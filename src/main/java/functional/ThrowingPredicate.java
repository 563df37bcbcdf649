/*
 * Tests one argument for a boolean; test may throw any Throwable.
 */
package functional;

@FunctionalInterface
public interface ThrowingPredicate<T> {
    boolean test(T t) throws Throwable;
}
