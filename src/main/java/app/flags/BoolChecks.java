/*
 * Provides a static activity check that returns true on every call.
 */
package app.flags;

public final class BoolChecks {
    public static boolean isActive() {
        return true;
    }
}
