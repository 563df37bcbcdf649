/*
 * Holds a country code and name that can be passed as an Android Parcel and encoded with
 * kotlinx.serialization; as an ExpandableChild it displays its stored name.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class SellableCountry(
    val code: String,
    val name: String,
) : Parcelable, ExpandableChild {

    /**
     * Reads fields in the order writeToParcel writes them; a null string throws
     * IllegalArgumentException.
     */
    constructor(source: Parcel) : this(
        requireNotNull(source.readString()),
        requireNotNull(source.readString()),
    )

    override fun describeContents() = 0

    /**
     * The order code then name must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(code)
        writeString(name)
    }

    override fun getDisplayName(context: Context): String = name

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SellableCountry> = object : Parcelable.Creator<SellableCountry> {
            override fun createFromParcel(source: Parcel): SellableCountry = SellableCountry(source)
            override fun newArray(size: Int): Array<SellableCountry?> = arrayOfNulls(size)
        }
    }
}
