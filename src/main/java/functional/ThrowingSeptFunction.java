/*
 * Declares seven argument types and a result type, but no methods.
 */
package functional;

public interface ThrowingSeptFunction<T1, T2, T3, T4, T5, T6, T7, R> {
}
