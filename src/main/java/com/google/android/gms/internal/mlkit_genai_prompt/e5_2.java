/*
 * Stateless Function whose single instance, a, maps an o3_2 to its I() value boxed as a Long.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.function.Function;

final class e5_2 implements Function {
    static final e5_2 a = new e5_2();

    private e5_2() {
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return new Long(((o3_2) obj).I());
    }
}
