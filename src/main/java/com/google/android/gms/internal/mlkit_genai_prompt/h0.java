/*
 * Holds one g0_2, created when the class loads, and a returns it typed as f0_2.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class h0 {
    private static final f0_2 a = new g0_2();

    static f0_2 a() {
        return a;
    }
}
