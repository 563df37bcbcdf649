package functional;

/**
 * Single-argument consumer whose body may throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {
    void accept(T t) throws Throwable;
}
