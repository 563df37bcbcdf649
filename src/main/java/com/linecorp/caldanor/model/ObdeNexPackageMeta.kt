/*
 * Holds one language's title, description and optional extra text for a package, and lets it cross
 * Android Parcels. writeToParcel and CREATOR.createFromParcel must keep the same field order:
 * language, title, description, extraInfo.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable

data class ObdeNexPackageMeta(
        val language: String,
        val title: String,
        val description: String,
        val extraInfo: String?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes the four strings in declaration order, and extraInfo may be written as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(language)
            writeString(title)
            writeString(description)
            writeString(extraInfo)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObdeNexPackageMeta> {

            // Reads the strings back in the order they were written. The first three are forced
            // non-null with !!, so a null in any of those slots throws NullPointerException.
            override fun createFromParcel(parcel: Parcel) = ObdeNexPackageMeta(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<ObdeNexPackageMeta>(size)
        }
    }
}
