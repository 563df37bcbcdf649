package logging2;

import java.lang.reflect.InvocationTargetException;

/**
 * Utility class for obtaining the default platform implementation.
 */
public final class DefaultPlatformFactory {

  /**
   * Create an instance of the default platform, or null if loading the class failed for any reason.
   */
  public static PlatformRegistry createPlatform() {
    try {
      return (PlatformRegistry) tg.d_2.class.getDeclaredConstructor().newInstance();
    } catch (NoClassDefFoundError
             | IllegalAccessException
             | InstantiationException
             | InvocationTargetException
             | NoSuchMethodException thrown) {
      return null;
    }
  }
}
