/*
 * Rebuilds a zzbv from a Parcel by walking its fields up to the end position returned by te.a_2.L.
 * Each field's header picks its handling: id 1 is read as a ParcelFileDescriptor, id 2 as a
 * String, and any other id goes to te.a_2.K. A field that never appears stays null in the result.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

public final class m3_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = te.a_2.L(parcel);
        ParcelFileDescriptor parcelFileDescriptor = null;
        String string = null;
        while (parcel.dataPosition() < end) {
            int fieldHeader = te.a_2.D(parcel);
            int fieldId = te.a_2.w(fieldHeader);
            // Fields can arrive in any order; if an id repeats, the later value overwrites the
            // earlier one.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    te.a_2.K(parcel, fieldHeader);
                } else {
                    string = te.a_2.q(parcel, fieldHeader);
                }
            } else {
                parcelFileDescriptor = te.a_2.p(parcel, fieldHeader, ParcelFileDescriptor.CREATOR);
            }
        }
        // Runs once the loop has reached end, before the object is built.
        te.a_2.v(parcel, end);
        return new zzbv(parcelFileDescriptor, string);
    }

    @Override
    public final Object[] newArray(int length) {
        // The array's slots are all null; the framework fills them.
        return new zzbv[length];
    }
}
