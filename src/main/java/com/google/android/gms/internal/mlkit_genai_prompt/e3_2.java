/*
 * Binder interface that declares no members beyond those of IInterface.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IInterface;

public interface e3_2 extends IInterface {
}
