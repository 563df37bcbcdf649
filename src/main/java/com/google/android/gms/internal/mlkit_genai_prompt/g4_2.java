/*
 * Rebuilds a zzdf from a Parcel. It keeps only id 1, a typed list read with zzdd.CREATOR, and
 * passes every other id to te.a_2.K.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class g4_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = te.a_2.L(parcel);
        ArrayList listField1 = null;
        while (parcel.dataPosition() < end) {
            int header = te.a_2.D(parcel);
            // A repeated id 1 replaces the earlier list.
            if (te.a_2.w(header) != 1) {
                te.a_2.K(parcel, header);
            } else {
                listField1 = te.a_2.u(parcel, header, zzdd.CREATOR);
            }
        }
        te.a_2.v(parcel, end);
        // The list stays null when id 1 never appears.
        return new zzdf(listField1);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzdf[size];
    }
}
