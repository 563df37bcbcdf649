/*
 * Rebuilds a zzdd from a Parcel by reading tagged fields up to the bound from te.a_2.L. Ids 1 and
 * 2 are read as strings, and ids 3 and 4 are each read as a single zzcp through zzcp.CREATOR;
 * other ids go to te.a_2.K. newArray supplies zzdd arrays of the requested size.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

public final class f4_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = te.a_2.L(parcel);
        // Missing ids leave their fields null.
        String stringField2 = null;
        String stringField1 = null;
        zzcp partField3 = null;
        zzcp partField4 = null;
        while (parcel.dataPosition() < end) {
            int header = te.a_2.D(parcel);
            int fieldId = te.a_2.w(header);
            if (fieldId == 1) {
                stringField1 = te.a_2.q(parcel, header);
            } else if (fieldId == 2) {
                stringField2 = te.a_2.q(parcel, header);
            } else if (fieldId == 3) {
                partField3 = te.a_2.p(parcel, header, zzcp.CREATOR);
            } else if (fieldId != 4) {
                te.a_2.K(parcel, header);
            } else {
                partField4 = te.a_2.p(parcel, header, zzcp.CREATOR);
            }
        }
        te.a_2.v(parcel, end);
        // Arguments follow ids 1 to 4, even though stringField2 was declared before stringField1.
        return new zzdd(stringField1, stringField2, partField3, partField4);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzdd[size];
    }
}
