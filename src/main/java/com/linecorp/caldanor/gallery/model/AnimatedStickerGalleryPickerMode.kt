/*
 * Defines the allowed gallery picker setups for animated stickers, each pairing an allowed media
 * type with a cap on how many items may be picked. The base class answers media-type questions
 * from selectionType alone. Each subtype handles its own Parcel round trip. The two singleton
 * modes write one placeholder int and read it back only to keep the parcel position aligned, then
 * return the same instance. The replace mode carries the URI of the photo being replaced.
 */
package com.linecorp.caldanor.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.mediapicker.MediaType

sealed class AnimatedStickerGalleryPickerMode(
    val selectionType: MediaType,
    val maxItemCount: Int,
) : Parcelable {

    /**
     * Only PHOTO_AND_VIDEO matches here, and allowsPhoto and allowsVideo are both also true in
     * that case.
     */
    fun isPhotoAndVideo(): Boolean {
        return selectionType == MediaType.PHOTO_AND_VIDEO
    }

    fun allowsPhoto(): Boolean {
        return selectionType == MediaType.PHOTO_ONLY || selectionType == MediaType.PHOTO_AND_VIDEO
    }

    fun allowsVideo(): Boolean {
        return selectionType == MediaType.VIDEO_ONLY || selectionType == MediaType.PHOTO_AND_VIDEO
    }

    /**
     * Mixed photo and video selection, capped at 20 items.
     */
    object NewProjectFromSingleVideoOrMultiplePhotos : AnimatedStickerGalleryPickerMode(
        selectionType = MediaType.PHOTO_AND_VIDEO,
        maxItemCount = 20,
    ) {
        @Suppress("unused")
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<NewProjectFromSingleVideoOrMultiplePhotos> {
                override fun createFromParcel(parcel: Parcel): NewProjectFromSingleVideoOrMultiplePhotos {
                    // The placeholder int is read and dropped so the parcel cursor moves past it.
                    // The shared singleton is returned, so identity and equality checks still hold
                    // after unparceling.
                    parcel.readInt()
                    return NewProjectFromSingleVideoOrMultiplePhotos
                }

                override fun newArray(size: Int): Array<NewProjectFromSingleVideoOrMultiplePhotos?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The value carries no meaning; it exists so createFromParcel has exactly one int to
            // consume.
            dest.writeInt(1)
        }
    }

    object AddMultiplePhotos : AnimatedStickerGalleryPickerMode(
        selectionType = MediaType.PHOTO_ONLY,
        maxItemCount = 20,
    ) {
        @Suppress("unused")
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<AddMultiplePhotos> {
                override fun createFromParcel(parcel: Parcel): AddMultiplePhotos {
                    parcel.readInt()
                    return AddMultiplePhotos
                }

                override fun newArray(size: Int): Array<AddMultiplePhotos?> {
                    return arrayOfNulls(size)
                }
            }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    /**
     * Photo-only and capped at 1, so the picker can yield only the single replacement.
     */
    data class ReplaceSinglePhoto(val originalImageUri: Uri) : AnimatedStickerGalleryPickerMode(
        selectionType = MediaType.PHOTO_ONLY,
        maxItemCount = 1,
    ) {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The URI is the only parcelled state; the media type and cap come from the class
            // itself.
            dest.writeParcelable(originalImageUri, flags)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<ReplaceSinglePhoto> {
                    override fun createFromParcel(parcel: Parcel): ReplaceSinglePhoto {
                        return ReplaceSinglePhoto(
                            parcel.readParcelable(ReplaceSinglePhoto::class.java.classLoader)!!,
                        )
                    }

                    override fun newArray(size: Int): Array<ReplaceSinglePhoto?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
