package analytics3;

/**
 * Client-side settings of the UTS event logger. getVersion is the logger's own version, which the
 * collector's settings can require a minimum of.
 */
public class ClientConfig {
    private static final String VERSION = "3.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
