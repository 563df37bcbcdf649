/*
 * Declares three methods: one returning an int, one a boolean, one an o1_2.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

interface m1_2 {
    int a();

    boolean zza();

    o1_2 zzb();
}
