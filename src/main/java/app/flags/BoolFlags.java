/*
 * Provides a static enabled check that returns true on every call.
 */
package app.flags;

public final class BoolFlags {
    public static boolean isEnabled() {
        return true;
    }
}
