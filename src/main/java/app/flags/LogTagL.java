/*
 * Holds a public static, non-final log tag string that callers may reassign.
 */
package app.flags;

public final class LogTagL {
    public static String logTag = "jn.i";
}
