/*
 * Declares three argument types and a result type, but no methods.
 */
package functional;

public interface ThrowingTriFunction<T1, T2, T3, R> {
}
