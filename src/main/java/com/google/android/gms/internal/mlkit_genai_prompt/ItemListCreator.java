/*
 * Rebuilds an ItemList from a Parcel whose field 1 holds a list of Item objects read through
 * Item.CREATOR; other field ids go to K.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

public final class ItemListCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        ArrayList items = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            if (SafeParcelReader.w(header) != 1) {
                SafeParcelReader.K(parcel, header);
            } else {
                items = SafeParcelReader.u(parcel, header, Item.CREATOR);
            }
        }
        SafeParcelReader.v(parcel, end);
        // When field 1 never appears, items stays null and the ItemList is built with null rather
        // than an empty list.
        return new ItemList(items);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ItemList[i];
    }
}
