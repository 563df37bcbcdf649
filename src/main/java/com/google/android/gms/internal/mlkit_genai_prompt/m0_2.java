/*
 * Holds a single shared instance of m0_2, which callers get through a(); the private constructor
 * stops any other instance being made.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class m0_2 {
    private static final m0_2 a;

    static {
        m0_2 emptyInstance = new m0_2();
        a = emptyInstance;
    }

    private m0_2() {
    }

    public static m0_2 a() {
        return a;
    }
}
