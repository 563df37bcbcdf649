/*
 * Stateless Function whose single instance, a, maps an o3_2 to its K() value boxed as an Integer.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import java.util.function.Function;

final class g5_2 implements Function {
    static final g5_2 a = new g5_2();

    private g5_2() {
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return new Integer(((o3_2) obj).K());
    }
}
