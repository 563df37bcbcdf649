/*
 * A serializable tier-and-price pair that also implements Parcelable by hand, writing the tier and
 * then the price and reading them back in that order.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class PriceTier(
    var tier: Int,
    var price: String
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; a null price throws
     * IllegalArgumentException.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        requireNotNull(source.readString())
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(tier)
            writeString(price)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceTier> = object : Parcelable.Creator<PriceTier> {
            override fun createFromParcel(source: Parcel): PriceTier = PriceTier(source)
            override fun newArray(size: Int): Array<PriceTier?> = arrayOfNulls(size)
        }
    }
}
