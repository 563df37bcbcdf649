package com.navercorp.nelo2.android.util;

public class StringUtils {
    /**
     * True for a string with at least one character; null and "" are empty.
     */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
