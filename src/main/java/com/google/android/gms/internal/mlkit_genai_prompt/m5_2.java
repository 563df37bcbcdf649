/*
 * Wraps an IBinder with a descriptor string, so asBinder returns the binder passed to the
 * constructor.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.IInterface;

public class m5_2 implements IInterface {
    private final IBinder b;
    private final String c;

    protected m5_2(IBinder delegate, String descriptor) {
        this.b = delegate;
        this.c = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.b;
    }
}
