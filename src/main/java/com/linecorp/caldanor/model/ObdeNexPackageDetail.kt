/*
 * Carries a package's id, labels, new flag, preview URL, per-language metadata and frames through
 * an Android Parcel. writeToParcel writes each list as its size followed by its items, and
 * createFromParcel reads every field back in the same order, so the two must change together.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable

data class ObdeNexPackageDetail(
    val id: Long,
    val labels: List<ObdeNexPackageLabel>,
    val isNew: Boolean,
    val previewImageUrl: String,
    val metas: List<ObdeNexPackageMetaDetail>,
    val decoframes: List<ObdeNex>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(labels.size)
        labels.forEach { label ->
            dest.writeString(label.name)
        }
        dest.writeInt(if (isNew) 1 else 0)
        dest.writeString(previewImageUrl)
        dest.writeInt(metas.size)
        metas.forEach { meta ->
            meta.writeToParcel(dest, flags)
        }
        dest.writeInt(decoframes.size)
        decoframes.forEach { frame ->
            frame.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<ObdeNexPackageDetail> {
        override fun createFromParcel(source: Parcel): ObdeNexPackageDetail {
            val id = source.readLong()
            val labels = (0 until source.readInt()).map {
                // A name that matches no constant makes valueOf throw.
                ObdeNexPackageLabel.valueOf(source.readString()!!)
            }
            val isNew = source.readInt() != 0
            val previewImageUrl = source.readString()!!
            val metas = (0 until source.readInt()).map {
                ObdeNexPackageMetaDetail.CREATOR.createFromParcel(source)
            }
            val decoframes = (0 until source.readInt()).map {
                ObdeNex.CREATOR.createFromParcel(source)
            }
            return ObdeNexPackageDetail(id, labels, isNew, previewImageUrl, metas, decoframes)
        }

        override fun newArray(size: Int): Array<ObdeNexPackageDetail?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObdeNexPackageDetail> = Creator()
    }
}
