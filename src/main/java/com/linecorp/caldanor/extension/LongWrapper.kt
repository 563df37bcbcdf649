/*
 * Carries a nullable Long across a Parcel by writing an int flag before the value, 1 when present
 * and 0 when null. The Parcel constructor reads that flag first and only then decides whether a
 * long follows.
 */
package com.linecorp.caldanor.extension

import android.os.Parcel
import android.os.Parcelable

class LongWrapper(val value: Long?) : KParcelable {

    constructor(parcel: Parcel) : this(
        value = if (parcel.readInt() != 0) parcel.readLong() else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        value?.let {
            dest.writeInt(1)
            dest.writeLong(it)
            // Returning here keeps the 0 flag from also being written.
            return
        }
        dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LongWrapper> = object : Parcelable.Creator<LongWrapper> {
            override fun createFromParcel(source: Parcel) = LongWrapper(
                parcel = source
            )

            override fun newArray(size: Int) = arrayOfNulls<LongWrapper>(size)
        }
    }
}
