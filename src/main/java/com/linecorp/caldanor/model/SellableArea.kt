/*
 * Describes a numbered, named area with its SellableCountry entries. When decoding JSON, the
 * entries are read from "countries" and default to an empty list if the key is missing. As a
 * Parcelable, the area writes its number, then its name, then its countries as a typed list.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SellableArea(
    val number: Int,
    val name: String,
    @SerialName("countries") val countryList: List<SellableCountry> = emptyList(),
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(number)
            writeString(name)
            // This needs SellableCountry to be Parcelable, and the constructor reads the list back
            // with SellableCountry.CREATOR.
            writeTypedList(countryList)
        }
    }

    /**
     * Reads in write order. toList turns the ArrayList into a read-only List, and a null name or
     * list throws IllegalArgumentException.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        requireNotNull(source.readString()),
        requireNotNull(source.createTypedArrayList(SellableCountry.CREATOR)?.toList())
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SellableArea> {
            override fun createFromParcel(source: Parcel?): SellableArea = SellableArea(source!!)
            override fun newArray(size: Int): Array<SellableArea?> = arrayOfNulls(size)
        }
    }
}
