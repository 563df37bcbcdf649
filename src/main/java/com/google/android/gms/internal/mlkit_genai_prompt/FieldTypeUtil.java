/*
 * Maps raw integers to enum numbers (0 to 1, 1 to 2, anything else to 0) and hands out the shared
 * FieldTypeVerifier as a ValueVerifier.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class FieldTypeUtil {
    public static int convertEnum(int value) {
        if (value == 0) {
            return 1;
        }
        if (value != 1) {
            return 0;
        }
        return 2;
    }

    public static ValueVerifier defaultInstance() {
        return FieldTypeVerifier.INSTANCE;
    }
}
