/*
 * A p1_2 that can be cloned and gives an o1_2 through y().
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public interface n1_2 extends Cloneable, p1_2 {
    o1_2 y();
}
