package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder proxy that hands the given IBinder and a fixed interface descriptor string to the m5_2
 * constructor.
 */
public final class g3_2 extends m5_2 implements IInterface {
    g3_2(IBinder binder) {
        super(binder, "com.google.android.apps.aicore.aidl.IImageEmbeddingCallback");
    }
}
