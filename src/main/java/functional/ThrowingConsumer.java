/*
 * Extends the RxJava Consumer and redeclares accept, so one lambda serves as both.
 */
package functional;

@FunctionalInterface
public interface ThrowingConsumer<T> extends io.reactivex.rxjava3.functions.Consumer<T> {
    void accept(T t) throws Throwable;
}
