/*
 * Holds one f1 created when the class loads, and a returns that same instance on every call.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class g1_2 {
    private static final f1 a = new f1();

    static f1 a() {
        return a;
    }
}
