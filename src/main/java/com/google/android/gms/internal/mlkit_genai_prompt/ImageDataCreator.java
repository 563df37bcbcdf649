/*
 * Rebuilds an ImageData from a Parcel, reading headers until the data position reaches the end
 * value from L. It fills six slots by field id: two ints, a string, a Bitmap and two
 * ParcelFileDescriptors, the last three read through their CREATORs.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class ImageDataCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        int i = 0;
        String str = null;
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        ParcelFileDescriptor parcelFileDescriptor2 = null;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            // Ids 1 to 6 each fill one local and any other id goes to K. A repeated id keeps the
            // last value read.
            switch (SafeParcelReader.w(header)) {
                case 1:
                    i2 = SafeParcelReader.F(parcel, header);
                    break;
                case 2:
                    str = SafeParcelReader.q(parcel, header);
                    break;
                case 3:
                    bitmap = SafeParcelReader.p(parcel, header, Bitmap.CREATOR);
                    break;
                case 4:
                    i = SafeParcelReader.F(parcel, header);
                    break;
                case 5:
                    parcelFileDescriptor = SafeParcelReader.p(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 6:
                    parcelFileDescriptor2 = SafeParcelReader.p(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                default:
                    SafeParcelReader.K(parcel, header);
                    break;
            }
        }
        SafeParcelReader.v(parcel, end);
        // Arguments are passed in field-id order 1 to 6, so i2 (id 1) comes first and i (id 4)
        // fourth. Fields absent from the parcel arrive as 0 or null.
        return new ImageData(i2, str, bitmap, i, parcelFileDescriptor, parcelFileDescriptor2);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ImageData[i];
    }
}
