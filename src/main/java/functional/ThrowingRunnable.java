/*
 * Takes no arguments, returns nothing, and run may throw any Throwable.
 */
package functional;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Throwable;
}
