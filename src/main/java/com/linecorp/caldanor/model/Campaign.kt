/*
 * Models a campaign with an overall period, a registration window and an optional sale window, and
 * answers time checks against them. kotlinx.serialization maps it from snake_case JSON keys, and
 * the `@Contextual` dates use a serializer supplied at runtime. A hand-written Parcel format
 * carries every field, including the locally cached image path that JSON skips. Two comparison
 * methods let sync code tell server-side changes apart from local ones.
 */
package com.linecorp.caldanor.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SuppressLint("ParcelCreator")
data class Campaign(
    var id: Long,
    var title: String,
    var description: String,

    @SerialName("frame_image_url")
    var frameImageUrl: String?,

    @SerialName("introduction_url")
    var introductionUrl: String,

    @SerialName("registrable_area_codes")
    var registrableAreaCodes: List<String> = emptyList(),

    @SerialName("sellable_area_codes")
    var sellableAreaCodes: List<String> = emptyList(),

    @SerialName("starts_on")
    @Contextual
    var startsOn: Iso8601DateTime,

    @SerialName("ends_on")
    @Contextual
    var endsOn: Iso8601DateTime,

    @SerialName("starts_registration_on")
    @Contextual
    var startsRegistrationOn: Iso8601DateTime,

    @SerialName("ends_registration_on")
    @Contextual
    var endsRegistrationOn: Iso8601DateTime,

    @SerialName("starts_sale_on")
    @Contextual
    var startsSaleOn: Iso8601DateTime?,

    @SerialName("ends_sale_on")
    @Contextual
    var endsSaleOn: Iso8601DateTime?,

    /**
     * Path to the cached frame image; not serialized
     */
    @Transient
    var cachedFrameImagePath: String? = null,

    ) : KParcelable, SyncMappedRealmObject<Campaign> {

    override val identity get() = id

    /**
     * Returns false both when the URL is null and when it is an empty string.
     */
    fun hasFrameImage() =
        frameImageUrl?.isNotEmpty() == true

    /**
     * A missing sale start means the sale never counts as started. The bound is inclusive, so
     * `now` equal to `startsSaleOn` returns true.
     */
    fun isSaleStarted(now: Iso8601DateTime = Iso8601DateTime.now): Boolean {
        return startsSaleOn?.let { now >= it } ?: false
    }

    /**
     * As with the start check, a null `endsSaleOn` gives false, so an open-ended sale never
     * reports as ended.
     */
    fun isSaleEnded(now: Iso8601DateTime = Iso8601DateTime.now): Boolean {
        return endsSaleOn?.let { now >= it } ?: false
    }

    /**
     * Both registration bounds are inclusive; `now` exactly at either the start or the end instant
     * counts as inside the window.
     */
    fun isParticipatableToUser(now: Iso8601DateTime = Iso8601DateTime.now): Boolean {
        return now <= endsRegistrationOn &&
            now >= startsRegistrationOn
    }

    /**
     * Returns null only when the registration end has no local calendar. `now` must yield one, or
     * the `!!` throws. Example: end 10:00 and now 09:30 gives 1,800,000; after the end the result
     * is negative.
     */
    fun getRemainingRegistrationTimeMs(now: Iso8601DateTime = Iso8601DateTime.now): Long? {
        return endsRegistrationOn.calendarWithLocalTimeZone?.let {
            it.timeInMillis - now.calendarWithLocalTimeZone!!.timeInMillis
        }
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them. Each nullable field is
     * preceded by an int flag, where nonzero means a value follows. Required fields throw via
     * `requireNotNull` if the parcel holds null.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        requireNotNull(source.readString()),
        requireNotNull(source.readString()),
        source.readInt().let { if (it != 0) source.readString() else null },
        requireNotNull(source.readString()),
        requireNotNull(source.createStringArrayList()),
        requireNotNull(source.createStringArrayList()),
        requireNotNull(source.readParcelable(Iso8601DateTime::class.java.classLoader)),
        requireNotNull(source.readParcelable(Iso8601DateTime::class.java.classLoader)),
        requireNotNull(source.readParcelable(Iso8601DateTime::class.java.classLoader)),
        requireNotNull(source.readParcelable(Iso8601DateTime::class.java.classLoader)),
        source.readInt().let { if (it != 0) source.readParcelable<Iso8601DateTime>(Iso8601DateTime::class.java.classLoader) else null },
        source.readInt().let { if (it != 0) source.readParcelable<Iso8601DateTime>(Iso8601DateTime::class.java.classLoader) else null },
        source.readInt().let { if (it != 0) source.readString() else null }
    )

    /**
     * Any change to the field order or the flag scheme here must be mirrored in the Parcel
     * constructor, or reads shift and decode the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(description)
        // Writes flag 1 plus the value, or only flag 0, so the reader knows whether to read a
        // string.
        if (frameImageUrl != null) {
            dest.writeInt(1)
            dest.writeString(frameImageUrl)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(introductionUrl)
        dest.writeStringList(registrableAreaCodes)
        dest.writeStringList(sellableAreaCodes)
        dest.writeParcelable(startsOn, flags)
        dest.writeParcelable(endsOn, flags)
        dest.writeParcelable(startsRegistrationOn, flags)
        dest.writeParcelable(endsRegistrationOn, flags)
        if (startsSaleOn != null) {
            dest.writeInt(1)
            dest.writeParcelable(startsSaleOn, flags)
        } else {
            dest.writeInt(0)
        }
        if (endsSaleOn != null) {
            dest.writeInt(1)
            dest.writeParcelable(endsSaleOn, flags)
        } else {
            dest.writeInt(0)
        }
        // Unlike JSON, the parcel keeps the cached path, so it survives passing between
        // components.
        if (cachedFrameImagePath != null) {
            dest.writeInt(1)
            dest.writeString(cachedFrameImagePath)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents() = super<KParcelable>.describeContents()

    /**
     * Compares every server-provided field and leaves out `cachedFrameImagePath`. A record that
     * differs only in its local cache therefore still matches the synced copy.
     */
    override fun hasSameSyncedContents(other: Campaign): Boolean {
        return id == other.id &&
            title == other.title &&
            description == other.description &&
            frameImageUrl == other.frameImageUrl &&
            introductionUrl == other.introductionUrl &&
            registrableAreaCodes == other.registrableAreaCodes &&
            sellableAreaCodes == other.sellableAreaCodes &&
            startsOn == other.startsOn &&
            endsOn == other.endsOn &&
            startsRegistrationOn == other.startsRegistrationOn &&
            endsRegistrationOn == other.endsRegistrationOn &&
            startsSaleOn == other.startsSaleOn &&
            endsSaleOn == other.endsSaleOn
    }

    /**
     * Stricter than the synced check: it also requires the same cached image path.
     */
    override fun hasSameContents(item: Campaign): Boolean {
        return hasSameSyncedContents(item) &&
            cachedFrameImagePath == item.cachedFrameImagePath
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Campaign> = object : Parcelable.Creator<Campaign> {
            override fun createFromParcel(source: Parcel) = Campaign(source)
            override fun newArray(size: Int) = arrayOfNulls<Campaign>(size)
        }
    }
}
