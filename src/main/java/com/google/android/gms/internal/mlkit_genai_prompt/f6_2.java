/*
 * Argument checks that throw with descriptive messages. a rejects an entry with a null key or null
 * value, and b returns a non-negative int unchanged or throws IllegalArgumentException.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class f6_2 {
    static void a(Object key, Object value) {
        // The key is checked first, so an entry with both null reports the key with the message
        // "null key in entry: null=null".
        if (key == null) {
            String valueString = String.valueOf(value);
            throw new NullPointerException("null key in entry: null=".concat(String.valueOf(valueString)));
        }
        if (value == null) {
            String keyString = key.toString();
            int length = keyString.length();
            // 26 is the length of the fixed text around the key: 21 for "null value in entry: "
            // and 5 for "=null".
            StringBuilder sb = new StringBuilder(length + 26);
            sb.append("null value in entry: ");
            sb.append(keyString);
            sb.append("=null");
            throw new NullPointerException(sb.toString());
        }
    }

    static int b(int value, String name) {
        // Zero passes; for example b(0, "n") returns 0.
        if (value >= 0) {
            return value;
        }
        int length = name.length();
        String valueString = String.valueOf(value);
        // 29 is the length of " cannot be negative but was: ". For example, b(-3, "count") throws
        // with the message "count cannot be negative but was: -3".
        StringBuilder sb = new StringBuilder(length + 29 + valueString.length());
        sb.append(name);
        sb.append(" cannot be negative but was: ");
        sb.append(valueString);
        throw new IllegalArgumentException(sb.toString());
    }
}
