/*
 * Holds an item with a main sticker image, name, description, sticker count, campaign link, review
 * and notification flags, sticker type and store time, and carries it across Android Parcels. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. Each
 * nullable parcelable is preceded by a 1/0 presence int, so any field added or moved must change
 * on both sides together.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import app.extension.readBoolean
import app.extension.writeBoolean
import app.extension.writeEnum
import resources.R.string as StringIds

data class LanviLio(
    val id: Long,
    var mainStickerImage: StickerImage? = null,
    var name: String = "",
    var description: String = "",
    var stickerCount: Int = 0,
    var participatingCampaign: Campaign? = null,
    var shouldNotifyReadyToSell: Boolean = true,
    var isRequestedReview: Boolean = false,
    var stickerType: StickerType = StickerType.STATIC,
    var updatedAt: Long = 0L,
) : KParcelable,
    Identifiable<LanviLio> {
    /**
     * Rebuilds an item from a Parcel; a null name or description there makes requireNotNull throw
     * IllegalArgumentException.
     */
    constructor(source: Parcel) : this(
        id = source.readLong(),
        mainStickerImage =
            if (source.readInt() != 0) {
                source.readParcelable<StickerImage>(StickerImage::class.java.classLoader)
            } else {
                null
            },
        name = requireNotNull(source.readString()),
        description = requireNotNull(source.readString()),
        stickerCount = source.readInt(),
        participatingCampaign =
            if (source.readInt() != 0) {
                source.readParcelable<Campaign>(Campaign::class.java.classLoader)
            } else {
                null
            },
        shouldNotifyReadyToSell = source.readBoolean(),
        isRequestedReview = source.readBoolean(),
        // A negative ordinal stands for no value and falls back to STATIC.
        stickerType =
            source.readInt().let { if (it >= 0) StickerType.entries[it] else null }
                ?: StickerType.STATIC,
        updatedAt = source.readLong(),
    )

    /**
     * Identity is the id alone, so two items with the same id but other changed fields count as
     * the same item, while hasSameContents tells them apart.
     */
    override val identity: Long get() = id

    /** A folder sent for review: its stickers are in use, so none may be moved into it. */
    val replaceNg: Boolean get() = isRequestedReview

    /** A temporary folder, made by the create buttons and not stored yet: it has no store time. */
    val typeTempAndroid: Boolean get() = updatedAt == 0L

    /**
     * Falls back to an empty URL when no main image is set.
     */
    val mainIconUrl: String
        get() {
            return mainStickerImage?.imageUrl ?: ""
        }

    /**
     * An empty name shows the localized default name string instead; a name made only of spaces is
     * not empty and is shown as is.
     */
    fun getDisplayName(ctx: Context): String {
        return if (name.isEmpty()) {
            ctx.getString(StringIds.defaultGroupName)
        } else {
            name
        }
    }

    /**
     * Compares the displayed fields but leaves out shouldNotifyReadyToSell and isRequestedReview,
     * so a change only to those flags still reports the same contents.
     */
    override fun hasSameContents(item: LanviLio): Boolean {
        return id == item.id
            && name == item.name
            && description == item.description
            && mainStickerImage == item.mainStickerImage
            && stickerCount == item.stickerCount
            && participatingCampaign == item.participatingCampaign
            && stickerType == item.stickerType
            && updatedAt == item.updatedAt
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeLong(id)

        // Writes the presence int the constructor checks before reading the image; every write
        // here must match the constructor's reads field by field.
        dest.writeInt(if (mainStickerImage != null) 1 else 0)
        mainStickerImage?.let {
            dest.writeParcelable(it, flags)
        }

        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(stickerCount)

        dest.writeInt(if (participatingCampaign != null) 1 else 0)
        participatingCampaign?.let {
            dest.writeParcelable(it, flags)
        }

        dest.writeBoolean(shouldNotifyReadyToSell)
        dest.writeBoolean(isRequestedReview)

        // The constructor reads this back as an int ordinal: 1 restores StickerType.entries[1], -1
        // gives STATIC, and an int at or past the entry count throws IndexOutOfBoundsException.
        dest.writeEnum(stickerType)
        dest.writeLong(updatedAt)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where the Android Parcelable machinery looks
         * it up; Cropping also calls it directly to read an item written without a header.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LanviLio> =
            object : Parcelable.Creator<LanviLio> {
                override fun createFromParcel(source: Parcel): LanviLio = LanviLio(source)

                override fun newArray(size: Int): Array<LanviLio?> = arrayOfNulls(size)
            }
    }
}
