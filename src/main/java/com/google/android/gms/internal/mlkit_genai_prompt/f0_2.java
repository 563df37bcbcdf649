/*
 * Empty class with no members, extended by g0_2.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

class f0_2 {
}
