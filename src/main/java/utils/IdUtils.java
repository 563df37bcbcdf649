package utils;

import java.util.UUID;

/**
 * Identifiers of the UTS event logger.
 */
public final class IdUtils {
    private IdUtils() {
    }

    /** A new random session id. */
    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
