/*
 * Reads and writes primitive values at raw offsets inside an object through the inherited Unsafe
 * field a. Boolean access goes to one of two p2_2 helper pairs, picked each call by the flag
 * p2_2.f. Floats and doubles are stored as their raw int and long bit patterns. n2_2 has the same
 * body.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import sun.misc.Unsafe;

final class m2_2 extends o2_2 {
    m2_2(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final boolean a(Object object, long offset) {
        // p2_2.f is read on every call, so both the reading and the writing path follow the same
        // flag value.
        if (p2_2.f) {
            return p2_2.access$3100(object, offset);
        }
        return p2_2.access$3200(object, offset);
    }

    @Override
    public final void b(Object object, long offset, boolean value) {
        if (p2_2.f) {
            p2_2.access$3300(object, offset, value);
            return;
        }
        p2_2.access$3400(object, offset, value);
    }

    @Override
    public final float c(Object object, long offset) {
        return Float.intBitsToFloat(a.getInt(object, offset));
    }

    @Override
    public final void d(Object object, long offset, float value) {
        // Float.floatToIntBits folds every NaN to a single bit pattern, so the NaN written back
        // may differ from the one passed in.
        int intBits = Float.floatToIntBits(value);
        a.putInt(object, offset, intBits);
    }

    @Override
    public final double e(Object object, long offset) {
        return Double.longBitsToDouble(a.getLong(object, offset));
    }

    @Override
    public final void f(Object object, long offset, double value) {
        // Double.doubleToLongBits folds all NaNs to one bit pattern in the same way.
        long longBits = Double.doubleToLongBits(value);
        a.putLong(object, offset, longBits);
    }
}
