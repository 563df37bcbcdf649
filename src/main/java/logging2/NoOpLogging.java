/*
 * Keeps one provider instance, created when the class loads and returned by getNoOpProvider, along
 * with a private backend instance whose close method has an empty body.
 */
package logging2;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NoOpLogging extends ug.a_2 {
  private static final ug.a_2 noOpProvider = new NoOpLogging();
  private final ug.b_2 backend = new NoOpBackend();

  /** Returns the singleton logger provider instance. */
  public static ug.a_2 getNoOpProvider() {
    return noOpProvider;
  }

  @Override public String toString() {
    return "No-op Provider";
  }

  /** A no-op backend. */
  private static final class NoOpBackend extends ug.b_2 implements Closeable {
    private final AtomicBoolean closed = new AtomicBoolean();

    @Override public void close() {
    }
  }
}
