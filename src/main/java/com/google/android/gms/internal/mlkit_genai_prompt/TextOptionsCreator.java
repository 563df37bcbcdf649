/*
 * Rebuilds a TextOptions from a Parcel, reading headers until the data position reaches the end
 * value from L. Field 1 is a string, fields 2 and 4 are floats, field 3 is an int, and other ids
 * are passed to K.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class TextOptionsCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        String str = null;
        int i = 0;
        float f = 0.0f;
        float f2 = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            int fieldId = SafeParcelReader.w(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.K(parcel, header);
                        } else {
                            f = SafeParcelReader.B(parcel, header);
                        }
                    } else {
                        i = SafeParcelReader.F(parcel, header);
                    }
                } else {
                    f2 = SafeParcelReader.B(parcel, header);
                }
            } else {
                str = SafeParcelReader.q(parcel, header);
            }
        }
        SafeParcelReader.v(parcel, end);
        // Values go to the constructor in field-id order, so f2 (id 2) precedes i (id 3) and f (id
        // 4). Absent fields arrive as null, 0 or 0.0f, and a repeated id keeps its last value.
        return new TextOptions(str, f2, i, f);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new TextOptions[i];
    }
}
