/*
 * Holds one catalog item that is decoded from JSON with snake_case keys, compared against other
 * copies for syncing, and passed between Android components as a Parcelable. The four @Transient
 * fields hold local download state and never come from JSON. The sync comparison ignores them, and
 * the fuller comparison adds only downloaded and updatedAt. Parcelling is written by hand, so
 * writeToParcel and CREATOR must read and write fields in the same order.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * On decode, the transient fields take their constructor defaults, so a freshly parsed item is not
 * downloaded, has updatedAt 0 and has no error.
 */
@Serializable
data class ObdeNex(
    val id: Long,
    @SerialName("sticker_types")
    val stickerTypes: List<@Serializable(with = StickerTypeSerializer::class) StickerType>,
    val name: String,
    @SerialName("frame_url")
    val frameUrl: String,
    @SerialName("mask_url")
    val maskUrl: String,
    @SerialName("preview_url")
    val previewUrl: String,
    val size: Long,
    @SerialName("sort_order")
    val sortOrder: Long,
    @Contextual
    @SerialName("available_from")
    val availableFrom: Iso8601DateTime? = null,
    @Contextual
    @SerialName("available_until")
    val availableUntil: Iso8601DateTime? = null,
    @SerialName("face_location")
    val faceLocation: ObdeNexFaceLocation? = null,
    @SerialName("is_new")
    val isNew: Boolean? = null,
    @Transient
    val downloaded: Boolean = false,
    @Transient
    val updatedAt: Long = 0,
    @Transient
    var error: Throwable? = null,
    @Transient
    var isDownloading: Boolean = false
) : SyncMappedRealmObject<ObdeNex>, Parcelable {

    /**
     * The sync identity is the server id, so two copies with the same id count as the same item
     * even when their other fields differ.
     */
    override val identity: Long
        get() = id

    /**
     * A missing bound is replaced by now, which leaves that side open. With from null and until at
     * 10:00, a call at 09:00 gives true and one at 11:00 gives false. With both bounds null, the
     * result is always true. The default now is taken fresh on each call.
     */
    fun isAvailableToUser(now: Iso8601DateTime = Iso8601DateTime.now): Boolean {
        val from = availableFrom ?: now
        val until = availableUntil ?: now
        return (now >= from) && (now <= until)
    }

    fun isStickerTypeSupported(stickerType: StickerType) = stickerType in stickerTypes

    /**
     * Covers only the fields that come from the server, so a change in download state alone does
     * not count as a synced change.
     */
    override fun hasSameSyncedContents(other: ObdeNex): Boolean {
        return id == other.id &&
            stickerTypes == other.stickerTypes &&
            name == other.name &&
            frameUrl == other.frameUrl &&
            maskUrl == other.maskUrl &&
            previewUrl == other.previewUrl &&
            size == other.size &&
            sortOrder == other.sortOrder &&
            availableFrom == other.availableFrom &&
            availableUntil == other.availableUntil &&
            faceLocation == other.faceLocation &&
            isNew == other.isNew
    }

    /**
     * Adds the local download flag and timestamp, but still ignores error and isDownloading.
     */
    override fun hasSameContents(item: ObdeNex): Boolean {
        return hasSameSyncedContents(item) &&
            downloaded == item.downloaded &&
            updatedAt == item.updatedAt
    }

    override fun describeContents() = 0

    // The error is not parcelled; it is reset to null on the receiving side.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        // The list is written as a count followed by each enum name. The reader rebuilds it with
        // valueOf, which throws if a name has no matching constant.
        dest.writeInt(stickerTypes.size)
        stickerTypes.forEach { type -> dest.writeString(type.name) }
        dest.writeString(name)
        dest.writeString(frameUrl)
        dest.writeString(maskUrl)
        dest.writeString(previewUrl)
        dest.writeLong(size)
        dest.writeLong(sortOrder)
        // Each nullable value is written as a 0/1 presence int, and the value follows only when
        // the int is 1. CREATOR reads the int first to decide whether to read the value.
        if (availableFrom == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            availableFrom.writeToParcel(dest, flags)
        }
        if (availableUntil == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            availableUntil.writeToParcel(dest, flags)
        }
        if (faceLocation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            faceLocation.writeToParcel(dest, flags)
        }
        if (isNew == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // isNew takes one int when null (0) and two ints otherwise: true is 1,1 and false is
            // 1,0.
            dest.writeInt(if (isNew == true) 1 else 0)
        }
        dest.writeInt(if (downloaded) 1 else 0)
        dest.writeLong(updatedAt)
        dest.writeInt(if (isDownloading) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObdeNex> {
            // Reads fields in exactly the order writeToParcel writes them. A null string where a
            // non-null one is expected throws NullPointerException through the !! operator.
            override fun createFromParcel(parcel: Parcel)= ObdeNex(
                id = parcel.readLong(),
                stickerTypes = parcel.readInt().let { count ->
                    ArrayList<StickerType>(count).apply {
                        repeat(count) {
                            add(StickerType.valueOf(parcel.readString()!!))
                        }
                    }
                },
                name = parcel.readString()!!,
                frameUrl = parcel.readString()!!,
                maskUrl = parcel.readString()!!,
                previewUrl = parcel.readString()!!,
                size = parcel.readLong(),
                sortOrder = parcel.readLong(),
                availableFrom = if (parcel.readInt() == 0) null else Iso8601DateTime.CREATOR.createFromParcel(parcel),
                availableUntil = if (parcel.readInt() == 0) null else Iso8601DateTime.CREATOR.createFromParcel(parcel),
                faceLocation = if (parcel.readInt() == 0) null else ObdeNexFaceLocation.CREATOR.createFromParcel(parcel),
                isNew = if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                downloaded = parcel.readInt() != 0,
                updatedAt = parcel.readLong(),
                isDownloading = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<ObdeNex?> = arrayOfNulls(size)
        }
    }
}
