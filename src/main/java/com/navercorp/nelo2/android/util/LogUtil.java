package com.navercorp.nelo2.android.util;

import android.util.Log;

/**
 * Development lines of the log sender: written to logcat only while the caller's debug flag is on.
 */
public class LogUtil {
    public static void printDebugLog(boolean debug, String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
