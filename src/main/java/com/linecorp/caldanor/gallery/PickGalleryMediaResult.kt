/*
 * Parcelable outcomes of a gallery pick, one subtype per kind of result. Each subtype has a
 * hand-written writeToParcel and a matching Creator exposed as a @JvmField CREATOR, which Android
 * looks up as a static field when unparcelling. Each creator reads fields in exactly the order
 * writeToParcel wrote them, so both sides must change together.
 */
package com.linecorp.caldanor.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed interface PickGalleryMediaResult : Parcelable {

    data class AddMultiplePhotos(
        val selectedImageList: List<Uri>,
    ) : PickGalleryMediaResult {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The layout is a count followed by each URI; for example, two URIs are written as int
            // 2, uri, uri.
            dest.writeInt(selectedImageList.size)
            selectedImageList.forEach { uri ->
                dest.writeParcelable(uri, flags)
            }
        }

        class AddMultiplePhotosCreator : Parcelable.Creator<AddMultiplePhotos> {

            override fun createFromParcel(parcel: Parcel): AddMultiplePhotos {
                // The count read first sets how many URIs are read. Entries are read as nullable
                // and cast to List<Uri> without a check, so a null entry passes through without an
                // error here.
                val size = parcel.readInt()
                val selectedImageList = ArrayList<Uri?>(size)
                repeat(size) {
                    selectedImageList.add(
                        parcel.readParcelable<Uri>(AddMultiplePhotos::class.java.classLoader)
                    )
                }
                @Suppress("UNCHECKED_CAST")
                return AddMultiplePhotos(selectedImageList as List<Uri>)
            }

            override fun newArray(size: Int): Array<AddMultiplePhotos?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AddMultiplePhotos> = AddMultiplePhotosCreator()
        }
    }

    data class SelectSinglePhotoForGoogleAI(
        val selectedImageUri: Uri,
    ) : PickGalleryMediaResult {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(selectedImageUri, flags)
        }

        class SelectSinglePhotoForGoogleAICreator : Parcelable.Creator<SelectSinglePhotoForGoogleAI> {

            override fun createFromParcel(parcel: Parcel): SelectSinglePhotoForGoogleAI {
                // The !! throws if the URI reads back as null.
                val selectedImageUri = parcel.readParcelable<Uri>(SelectSinglePhotoForGoogleAI::class.java.classLoader)!!
                return SelectSinglePhotoForGoogleAI(selectedImageUri)
            }

            override fun newArray(size: Int): Array<SelectSinglePhotoForGoogleAI?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectSinglePhotoForGoogleAI> = SelectSinglePhotoForGoogleAICreator()
        }
    }

    data class ReplaceSinglePhoto(
        val originalImageUri: Uri,
        val selectedImageUri: Uri,
    ) : PickGalleryMediaResult {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The original URI is written before the selected one, and the creator reads them in
            // that same order.
            dest.writeParcelable(originalImageUri, flags)
            dest.writeParcelable(selectedImageUri, flags)
        }

        class ReplaceSinglePhotoCreator : Parcelable.Creator<ReplaceSinglePhoto> {

            override fun createFromParcel(parcel: Parcel): ReplaceSinglePhoto {
                return ReplaceSinglePhoto(
                    originalImageUri = parcel.readParcelable<Uri>(ReplaceSinglePhoto::class.java.classLoader)!!,
                    selectedImageUri = parcel.readParcelable<Uri>(ReplaceSinglePhoto::class.java.classLoader)!!,
                )
            }

            override fun newArray(size: Int): Array<ReplaceSinglePhoto?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ReplaceSinglePhoto> = ReplaceSinglePhotoCreator()
        }
    }
}
