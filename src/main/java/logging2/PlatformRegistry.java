package logging2;

import java.lang.reflect.InvocationTargetException;

/**
 * Abstract platform whose static methods delegate to the platform loaded on first use.
 */
public abstract class PlatformRegistry {
  private static final String[] platformClassNames = {
      "com.google.common.flogger.backend.system.DefaultPlatform",
  };

  /**
   * Returns a platform specialized for the given logging class.
   */
  public static a_2 platformFor(String loggingClass) {
    return PlatformLoader.platform.createPlatform(loggingClass);
  }

  public static LogSiteKeyer getLogSiteKeyer() {
    return PlatformLoader.platform.createLogSiteKeyer();
  }

  /**
   * Creates a platform specialized for a given class.
   */
  protected abstract a_2 createPlatform(String loggingClass);

  /**
   * Creates the log site keyer of this platform.
   *
   * @see LogSiteKeyer
   */
  protected abstract LogSiteKeyer createLogSiteKeyer();

  /**
   * Loads the underlying platform.
   */
  private static final class PlatformLoader {

    /**
     * The underlying platform everything goes to, loaded when this holder class is initialized.
     */
    private static final PlatformRegistry platform = loadPlatform(platformClassNames);

    private static PlatformRegistry loadPlatform(String[] platformClassNames) {
      // Try the default platform first.
      PlatformRegistry fallback = null;
      try {
        fallback = DefaultPlatformFactory.createPlatform();
      } catch (NoClassDefFoundError ignored) {
        // The default platform is unavailable, so continue with the listed class names.
      }
      if (fallback != null) {
        return fallback;
      }

      StringBuilder errors = new StringBuilder();
      for (String platformClassName : platformClassNames) {
        try {
          return (PlatformRegistry)
              Class.forName(platformClassName).getConstructor().newInstance();
        } catch (Throwable e) {
          if (e instanceof InvocationTargetException) {
            e = e.getCause();
          }
          errors.append('\n').append(platformClassName).append(": ").append(e);
        }
      }
      throw new IllegalStateException(errors.insert(0, "No logging platforms found:").toString());
    }
  }

  /**
   * An optional component of the platform which generates a string key representing a log site.
   */
  public abstract static class LogSiteKeyer {

    /**
     * Returns a platform-specific string representing the log site from which a log statement occurs.
     *
     * @param caller the logger API class.
     */
    public abstract String keyFor(Class<? extends rg.a_2<?>> caller);
  }
}
