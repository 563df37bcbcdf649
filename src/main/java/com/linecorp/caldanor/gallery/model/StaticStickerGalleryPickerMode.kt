/*
 * Describes how a static sticker gallery picker is opened, as one of four modes, each fixing
 * through maxItemCount how many photos may be picked. Each mode is a Parcelable. writeToParcel
 * writes its constructor fields, and the nested creator reads them back in the same order and
 * rebuilds the mode through its constructor, so any check in init also runs on restore.
 * maxItemCount itself is never written; it is rebuilt from the constructor arguments.
 */
package com.linecorp.caldanor.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.GoogleAIStyle
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType

/**
 * The private constructor limits subclasses to the nested modes. maxItemCount is 1 for each
 * single-photo mode and totalItemCount for the multiple-photo mode.
 */
sealed class StaticStickerGalleryPickerMode private constructor(
    val maxItemCount: Int
) : Parcelable {

    data class SinglePhoto(val lanviLio: LanviLio) : StaticStickerGalleryPickerMode(1) {
        init {
            // Throws IllegalArgumentException for a non-static sticker, both when the mode is
            // built and when a parcel holding such a LanviLio is restored.
            require(lanviLio.stickerType == StickerType.STATIC) { "The sticker type must be static." }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(lanviLio, flags)
        }

        companion object {
            @JvmField
            val CREATOR = SinglePhotoCreator()
        }

        class SinglePhotoCreator : Parcelable.Creator<SinglePhoto> {
            override fun createFromParcel(parcel: Parcel): SinglePhoto {
                // The non-null assertion makes a parcel without this value fail with
                // NullPointerException rather than build a mode with no LanviLio.
                return SinglePhoto(parcel.readParcelable(SinglePhoto::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<SinglePhoto?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike SinglePhoto, lanviLio may be null here and its sticker type is not checked.
     */
    data class SinglePhotoForGoogleAI(
        val lanviLio: LanviLio?,
        val imageStyle: GoogleAIStyle
    ) : StaticStickerGalleryPickerMode(1) {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(lanviLio, flags)
            // The style is stored by its constant name, so the creator can restore it only while a
            // constant with that name still exists.
            dest.writeString(imageStyle.name)
        }

        companion object {
            @JvmField
            val CREATOR = SinglePhotoForGoogleAICreator()
        }

        class SinglePhotoForGoogleAICreator : Parcelable.Creator<SinglePhotoForGoogleAI> {
            override fun createFromParcel(parcel: Parcel): SinglePhotoForGoogleAI {
                return SinglePhotoForGoogleAI(
                    parcel.readParcelable(SinglePhotoForGoogleAI::class.java.classLoader),
                    GoogleAIStyle.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<SinglePhotoForGoogleAI?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ReplaceSinglePhotoForObdeNexPackage(val originalImageUri: Uri) : StaticStickerGalleryPickerMode(1) {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(originalImageUri, flags)
        }

        companion object {
            @JvmField
            val CREATOR = ReplaceSinglePhotoCreator()
        }

        class ReplaceSinglePhotoCreator : Parcelable.Creator<ReplaceSinglePhotoForObdeNexPackage> {
            override fun createFromParcel(parcel: Parcel): ReplaceSinglePhotoForObdeNexPackage {
                return ReplaceSinglePhotoForObdeNexPackage(
                    parcel.readParcelable(ReplaceSinglePhotoForObdeNexPackage::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<ReplaceSinglePhotoForObdeNexPackage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * totalItemCount is passed straight through as maxItemCount, so a totalItemCount of 3 gives a
     * maxItemCount of 3. The shown code sets no lower bound.
     */
    data class MultiplePhotoForObdeNexPackage(val totalItemCount: Int, val obdeNexPackage: ObdeNexPackageDetail) :
        StaticStickerGalleryPickerMode(totalItemCount) {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The int is written before the package detail because the creator calls readInt
            // first. Changing the order on only one side would misread the parcel.
            dest.writeInt(totalItemCount)
            dest.writeParcelable(obdeNexPackage, flags)
        }

        companion object {
            @JvmField
            val CREATOR = MultiplePhotoCreator()
        }

        class MultiplePhotoCreator : Parcelable.Creator<MultiplePhotoForObdeNexPackage> {
            override fun createFromParcel(parcel: Parcel): MultiplePhotoForObdeNexPackage {
                return MultiplePhotoForObdeNexPackage(
                    parcel.readInt(),
                    parcel.readParcelable(MultiplePhotoForObdeNexPackage::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<MultiplePhotoForObdeNexPackage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
