package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Implements m1_2 with every method executing throw null, which throws NullPointerException, so no
 * call returns a value.
 */
final class f2_2 implements m1_2 {
    @Override
    public final int a() {
        throw null;
    }

    @Override
    public final boolean zza() {
        throw null;
    }

    @Override
    public final o1_2 zzb() {
        throw null;
    }
}
