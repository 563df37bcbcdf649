package utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log output of the UTS event logger. Lines below the level set with setLogLevel (android.util.Log
 * priorities; 8 is above every priority, which silences all output) are dropped.
 */
public final class Log {

    private static volatile int logLevel = android.util.Log.DEBUG;

    private Log() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static boolean isLoggable(int priority) {
        return priority >= logLevel;
    }

    public static void verbose(String tag, String message) {
        if (isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, message);
        }
    }

    /** A debug line followed by the details, when there are any. */
    public static void debugWithDetails(String tag, String message, String details) {
        debug(tag, details == null ? message : message + "\n" + details);
    }

    /** Traces of the public API calls; written at debug level. */
    public static void apiDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, message, throwable);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /** The stack trace of the throwable as text. */
    public static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
