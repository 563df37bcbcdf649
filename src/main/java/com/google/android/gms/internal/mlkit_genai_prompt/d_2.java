/*
 * Rebuilds a zzaf from a Parcel. It reads tagged entries until the parcel's data position reaches
 * the bound returned by te.a_2.L. Each entry goes to one of seventeen locals, chosen by the id
 * that te.a_2.w takes from its header, and all seventeen are then passed to the zzaf constructor
 * in id order. newArray supplies zzaf arrays of the requested size.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.util.ArrayList;

public final class d_2 implements Parcelable.Creator {
    // Reads the fields by their ids; unknown ids are skipped.
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // end bounds the loop below, so each te.a_2 call must move the parcel's data position
        // forward or the loop would not end.
        int end = te.a_2.L(parcel);
        // A local keeps its default (null, 0 or 0.0f) when its id never appears, and that default
        // reaches the zzaf constructor unchanged.
        ArrayList listField1 = null;
        float floatField2 = 0.0f;
        int intField3 = 0;
        int intField4 = 0;
        IBinder binderField5 = null;
        int intField6 = 0;
        IBinder binderField7 = null;
        ArrayList listField8 = null;
        int intField9 = 0;
        int intField10 = 0;
        String stringField11 = null;
        String stringField12 = null;
        String stringField13 = null;
        String stringField14 = null;
        int intField15 = 0;
        int intField16 = 0;
        int intField17 = 0;
        while (parcel.dataPosition() < end) {
            int header = te.a_2.D(parcel);
            // Ids may arrive in any order. A repeated id overwrites the earlier value, so two id-3
            // entries leave intField3 at the second one.
            switch (te.a_2.w(header)) {
                case 1:
                    listField1 = te.a_2.u(parcel, header, zzaa.CREATOR);
                    break;
                case 2:
                    floatField2 = te.a_2.B(parcel, header);
                    break;
                case 3:
                    intField3 = te.a_2.F(parcel, header);
                    break;
                case 4:
                    intField4 = te.a_2.F(parcel, header);
                    break;
                case 5:
                    binderField5 = te.a_2.E(parcel, header);
                    break;
                case 6:
                    intField6 = te.a_2.F(parcel, header);
                    break;
                case 7:
                    binderField7 = te.a_2.E(parcel, header);
                    break;
                case 8:
                    // Ids 1 and 8 both read typed lists but with different element creators:
                    // zzaa.CREATOR for id 1 and ParcelFileDescriptor.CREATOR for id 8.
                    listField8 = te.a_2.u(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 9:
                    intField9 = te.a_2.F(parcel, header);
                    break;
                case 10:
                    intField10 = te.a_2.F(parcel, header);
                    break;
                case 11:
                    stringField11 = te.a_2.q(parcel, header);
                    break;
                case 12:
                    stringField12 = te.a_2.q(parcel, header);
                    break;
                case 13:
                    stringField13 = te.a_2.q(parcel, header);
                    break;
                case 14:
                    stringField14 = te.a_2.q(parcel, header);
                    break;
                case 15:
                    intField15 = te.a_2.F(parcel, header);
                    break;
                case 16:
                    intField16 = te.a_2.F(parcel, header);
                    break;
                case 17:
                    intField17 = te.a_2.F(parcel, header);
                    break;
                default:
                    te.a_2.K(parcel, header);
                    break;
            }
        }
        // Runs once the loop exits, with the same end bound the loop used, before any object is
        // built.
        te.a_2.v(parcel, end);
        // Arguments follow ids 1 to 17. Swapping two locals of the same type would still compile
        // but would put values in the wrong fields.
        return new zzaf(listField1, floatField2, intField3, intField4, binderField5, intField6, binderField7, listField8, intField9, intField10, stringField11, stringField12, stringField13, stringField14, intField15, intField16, intField17);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Elements of the new array start as null.
        return new zzaf[size];
    }
}
