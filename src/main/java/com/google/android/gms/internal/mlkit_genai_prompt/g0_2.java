/*
 * Empty final subclass of f0_2, of which h0 keeps one shared instance.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

final class g0_2 extends f0_2 {
}
