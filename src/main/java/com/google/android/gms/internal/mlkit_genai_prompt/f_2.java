/*
 * Rebuilds a zzaj from a Parcel. Id 1 is an int, id 2 a zzbt and id 3 a zzq, each single object
 * read through its CREATOR; other ids go to te.a_2.K. Missing fields stay 0 or null.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

public final class f_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = te.a_2.L(parcel);
        int intField1 = 0;
        zzbt valueField2 = null;
        zzq optionsField3 = null;
        while (parcel.dataPosition() < end) {
            int header = te.a_2.D(parcel);
            int fieldId = te.a_2.w(header);
            if (fieldId == 1) {
                intField1 = te.a_2.F(parcel, header);
            } else if (fieldId == 2) {
                valueField2 = te.a_2.p(parcel, header, zzbt.CREATOR);
            } else if (fieldId != 3) {
                te.a_2.K(parcel, header);
            } else {
                optionsField3 = te.a_2.p(parcel, header, zzq.CREATOR);
            }
        }
        te.a_2.v(parcel, end);
        return new zzaj(intField1, valueField2, optionsField3);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzaj[size];
    }
}
