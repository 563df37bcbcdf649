/*
 * Rebuilds a NamedBundle from a Parcel by reading field headers until the parcel's data position
 * reaches the end value from L. Field 1 is kept as a string and field 2 as a Bundle, and newArray
 * gives typed arrays for Parcelable use.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class BundleCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        String str = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            int fieldId = SafeParcelReader.w(header);
            // Any id other than 1 or 2 goes to K. A repeated id overwrites the earlier value, and
            // a field that never appears stays null.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.K(parcel, header);
                } else {
                    bundle = SafeParcelReader.f(parcel, header);
                }
            } else {
                str = SafeParcelReader.q(parcel, header);
            }
        }
        SafeParcelReader.v(parcel, end);
        return new NamedBundle(str, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new NamedBundle[i];
    }
}
