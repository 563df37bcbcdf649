/*
 * Rebuilds a zzy from a Parcel by reading tagged fields up to the bound from te.a_2.L. Ids 1 and 2
 * are read as ints and ids 3 and 4 as strings; other ids go to te.a_2.K. newArray supplies zzy
 * arrays of the requested size.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

public final class e7_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = te.a_2.L(parcel);
        // A field whose id never appears keeps its default, null for strings and 0 for ints.
        String stringField3 = null;
        int intField2 = 0;
        String stringField4 = null;
        int intField1 = 0;
        while (parcel.dataPosition() < end) {
            int header = te.a_2.D(parcel);
            int fieldId = te.a_2.w(header);
            if (fieldId == 1) {
                intField1 = te.a_2.F(parcel, header);
            } else if (fieldId == 2) {
                intField2 = te.a_2.F(parcel, header);
            } else if (fieldId == 3) {
                stringField3 = te.a_2.q(parcel, header);
            } else if (fieldId != 4) {
                te.a_2.K(parcel, header);
            } else {
                stringField4 = te.a_2.q(parcel, header);
            }
        }
        te.a_2.v(parcel, end);
        // The locals are declared out of order, but the arguments follow ids 1 to 4.
        return new zzy(intField1, intField2, stringField3, stringField4);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzy[size];
    }
}
