/*
 * Tests two arguments for a boolean; test may throw any Throwable.
 */
package functional;

@FunctionalInterface
public interface ThrowingBiPredicate<T1, T2> {
    boolean test(T1 t1, T2 t2) throws Throwable;
}
