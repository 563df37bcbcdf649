/*
 * Maps one argument to a result; apply may throw any Throwable.
 */
package functional;

@FunctionalInterface
public interface ThrowingFunction<T, R> {
    R apply(T t) throws Throwable;
}
