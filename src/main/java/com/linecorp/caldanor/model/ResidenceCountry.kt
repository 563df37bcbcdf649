/*
 * Holds a country's code, name and telephone code. It is decoded with kotlinx.serialization, where
 * the telephone code comes from the JSON key "tel", and it is passed between components as a
 * Parcelable. The parcel format is the three strings in declaration order.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResidenceCountry(
    val code: String,
    val name: String,
    @SerialName("tel") val telephoneCode: String,
) : Parcelable {

    /**
     * The comparison ignores case, so "jp" and "Jp" also count as Japan.
     */
    fun isJapan() = "JP".equals(code, true)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(code)
            writeString(name)
            writeString(telephoneCode)
        }
    }

    /**
     * Reads the strings in the order writeToParcel wrote them, and requireNotNull throws
     * IllegalArgumentException if any comes back null.
     */
    constructor(source: Parcel) : this(
        requireNotNull(source.readString()),
        requireNotNull(source.readString()),
        requireNotNull(source.readString()),
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResidenceCountry> {
            // The !! throws NullPointerException if the framework passes a null parcel.
            override fun createFromParcel(source: Parcel?): ResidenceCountry = ResidenceCountry(source!!)
            override fun newArray(size: Int): Array<ResidenceCountry?> = arrayOfNulls(size)
        }
    }
}
