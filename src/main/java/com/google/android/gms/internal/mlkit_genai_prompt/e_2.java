/*
 * Rebuilds a zzah from a Parcel. Id 1 is a typed list read with zzac.CREATOR, id 2 a single zzbt
 * and id 3 an int; any other id goes to te.a_2.K. Fields that never appear stay null or 0.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class e_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = te.a_2.L(parcel);
        ArrayList listField1 = null;
        int intField3 = 0;
        zzbt valueField2 = null;
        while (parcel.dataPosition() < end) {
            int header = te.a_2.D(parcel);
            int fieldId = te.a_2.w(header);
            if (fieldId == 1) {
                listField1 = te.a_2.u(parcel, header, zzac.CREATOR);
            } else if (fieldId == 2) {
                valueField2 = te.a_2.p(parcel, header, zzbt.CREATOR);
            } else if (fieldId != 3) {
                te.a_2.K(parcel, header);
            } else {
                intField3 = te.a_2.F(parcel, header);
            }
        }
        te.a_2.v(parcel, end);
        // Argument order matches ids 1, 2 and 3.
        return new zzah(listField1, valueField2, intField3);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzah[size];
    }
}
