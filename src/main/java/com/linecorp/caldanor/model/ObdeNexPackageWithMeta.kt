package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Carries a package's labels, sort order, image URLs, optional availability window, per-language
 * metas and decoframes across Android Parcels. writeToParcel and CREATOR.createFromParcel form a
 * strict pair that writes and reads every field in the same order. Lists go out as a count
 * followed by their items, and each nullable date goes out as a 0/1 flag followed by its value.
 * Changing one side without the other misaligns every later read.
 */
data class ObdeNexPackageWithMeta(
        val id: Long,
        val labels: List<ObdeNexPackageLabel>,
        val sortOrder: Long,
        val thumbnailUrl: String,
        val previewImageUrl: String,
        val availableFrom: Iso8601DateTime? = null,
        val availableUntil: Iso8601DateTime? = null,
        val metas: List<ObdeNexPackageMeta>,
        val decoframes: List<ObdeNex>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeLong(id)
            // Labels are stored as enum names. The reader turns them back with valueOf, so a name
            // unknown to ObdeNexPackageLabel throws IllegalArgumentException.
            writeInt(labels.size)
            labels.forEach {
                writeString(it.name)
            }
            writeLong(sortOrder)
            writeString(thumbnailUrl)
            writeString(previewImageUrl)
            // A flag of 0 means the date is absent, and 1 means an Iso8601DateTime follows. This
            // lets the reader know whether to call its CREATOR.
            if (availableFrom == null) {
                writeInt(0)
            } else {
                writeInt(1)
                availableFrom.writeToParcel(this, flags)
            }
            if (availableUntil == null) {
                writeInt(0)
            } else {
                writeInt(1)
                availableUntil.writeToParcel(this, flags)
            }
            // Each meta and decoframe writes itself. The reader rebuilds them through the matching
            // CREATOR, so their formats must agree too.
            writeInt(metas.size)
            metas.forEach {
                it.writeToParcel(this, flags)
            }
            writeInt(decoframes.size)
            decoframes.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObdeNexPackageWithMeta> {

            override fun createFromParcel(parcel: Parcel): ObdeNexPackageWithMeta {
                with(parcel) {
                    val id = readLong()

                    val labelsCount = readInt()
                    // The count read first sizes the list and drives the loop. For example, a
                    // count of 2 reads exactly two names before sortOrder.
                    val labels = ArrayList<ObdeNexPackageLabel>(labelsCount)
                    for (i in 0 until labelsCount) {
                        labels.add(ObdeNexPackageLabel.valueOf(readString()!!))
                    }

                    val sortOrder = readLong()
                    val thumbnailUrl = readString()!!
                    val previewImageUrl = readString()!!

                    var availableFrom: Iso8601DateTime? = null
                    // Any nonzero flag counts as present, which matches the 1 written above.
                    if (readInt() != 0) {
                        availableFrom = Iso8601DateTime.CREATOR.createFromParcel(this)
                    }
                    var availableUntil: Iso8601DateTime? = null
                    if (readInt() != 0) {
                        availableUntil = Iso8601DateTime.CREATOR.createFromParcel(this)
                    }

                    val metasCount = readInt()
                    val metas = ArrayList<ObdeNexPackageMeta>(metasCount)
                    for (i in 0 until metasCount) {
                        metas.add(ObdeNexPackageMeta.CREATOR.createFromParcel(this))
                    }

                    val framesCount = readInt()
                    val decoframes = ArrayList<ObdeNex>(framesCount)
                    for (i in 0 until framesCount) {
                        decoframes.add(ObdeNex.CREATOR.createFromParcel(this))
                    }

                    // Arguments are positional, so they must follow the constructor order rather
                    // than the parcel order.
                    return ObdeNexPackageWithMeta(id, labels, sortOrder, thumbnailUrl,
                            previewImageUrl, availableFrom, availableUntil, metas, decoframes)
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<ObdeNexPackageWithMeta>(size)
        }
    }
}
