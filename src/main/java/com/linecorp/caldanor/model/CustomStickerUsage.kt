/*
 * Records when a custom sticker was last used, along with its optional image and type, and carries
 * it across Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor reads them back in that same order.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable

class CustomStickerUsage(
    val id: Long,
    val stickerId: String,
    var recentlyUsedAt: Long,
    var stickerImage: StickerImage? = null,
    val customStickerType: CustomStickerType = CustomStickerType.DecoSticker,
) : KParcelable, Identifiable<CustomStickerUsage> {

    /**
     * Compares only id and stickerId, so a change to recentlyUsedAt or stickerImage still counts
     * as the same contents.
     */
    override fun hasSameContents(item: CustomStickerUsage): Boolean {
        return id == item.id && stickerId == item.stickerId
    }

    override val identity: Long
        get() = id

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString().orEmpty(),
        parcel.readLong(),
        if (parcel.readInt() != 0) parcel.readParcelable(StickerImage::class.java.classLoader) else null,
        CustomStickerType.values()[parcel.readInt()]
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(stickerId)
        dest.writeLong(recentlyUsedAt)
        stickerImage?.let {
            dest.writeInt(1)
            dest.writeParcelable(it, flags)
        } ?: kotlin.run { dest.writeInt(0) }
        dest.writeInt(customStickerType.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class CustomStickerType(val typeId: Int) {
        LcsSticker(0),
        DecoSticker(1)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomStickerUsage> {
            override fun createFromParcel(source: Parcel): CustomStickerUsage {
                return CustomStickerUsage(source)
            }

            override fun newArray(size: Int): Array<CustomStickerUsage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
