package com.google.android.gms.internal.mlkit_genai_prompt;

final class g6_2 {
    // Scrambles the bits of a hash code.
    static int a(int value) {
        // Both multiplications wrap on int overflow, so every input gives a result.
        return Integer.rotateLeft((int) (value * (-862048943)), 15) * 461845907;
    }
}
