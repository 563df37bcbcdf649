package com.google.android.gms.internal.mlkit_genai_prompt;

/**
 * Empty final class, of which g1_2 keeps one shared instance.
 */
final class f1 {
}
