/*
 * Describes how the gallery is set up for a static or an animated sticker through one common view:
 * how many items are selected, which URIs start selected, the item cap, and whether an existing
 * photo is being replaced. Static configs derive all of these from their
 * StaticStickerGalleryPickerMode. Animated configs take their preselected URIs directly, fix
 * selectionCount at 1, and reject a LanviLio whose sticker type is not animation. Each config
 * writes its parts to a Parcel in a fixed order, and its CREATOR reads them back in that same
 * order.
 */
package com.linecorp.caldanor.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType

sealed interface GalleryConfig : Parcelable {
    val selectionCount: Int

    val preSelectedItems: List<Uri>
    val maxItemCount: Int

    /**
     * Multi-select means the cap is above 1. For example, AddMultiplePhotos (20) is multi-select,
     * while ReplaceSinglePhoto (1) is not.
     */
    fun isMultiSelect(): Boolean {
        return maxItemCount > 1
    }

    fun isReplaceMode(): Boolean

    data class ForStaticSticker(
        val pickerMode: StaticStickerGalleryPickerMode,
    ) : GalleryConfig {
        override fun isMultiSelect(): Boolean {
            return super.isMultiSelect()
        }

        /**
         * The when has no else branch, so every StaticStickerGalleryPickerMode subtype must be
         * listed here. Only the multi-photo mode reports more than 1, and its value comes from
         * totalItemCount rather than maxItemCount.
         */
        override val selectionCount: Int get() {
            return when (pickerMode) {
                is StaticStickerGalleryPickerMode.SinglePhoto -> 1
                is StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI -> 1
                is StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage -> pickerMode.totalItemCount
                is StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage -> 1
            }
        }

        override fun isReplaceMode(): Boolean {
            return pickerMode is StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage
        }

        /**
         * Only replace mode starts with a selection, which is the single photo being replaced;
         * every other mode starts empty.
         */
        override val preSelectedItems: List<Uri> get() {
            return when (pickerMode) {
                is StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage -> listOf(
                    pickerMode.originalImageUri,
                )
                else -> emptyList()
            }
        }

        override val maxItemCount: Int get() {
            return pickerMode.maxItemCount
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The whole mode is written as one parcelable, and CREATOR reads it back with this
            // class's class loader.
            dest.writeParcelable(pickerMode, flags)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<ForStaticSticker> {
                    override fun createFromParcel(parcel: Parcel): ForStaticSticker {
                        return ForStaticSticker(
                            parcel.readParcelable(ForStaticSticker::class.java.classLoader)!!,
                        )
                    }

                    override fun newArray(size: Int): Array<ForStaticSticker?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    data class ForAnimatedSticker(
        val lanviLio: LanviLio,
        override val preSelectedItems: List<Uri>,
        val pickerMode: AnimatedStickerGalleryPickerMode,
    ) : GalleryConfig {
        /**
         * This check runs on every construction, including unparceling, so a non-animation
         * LanviLio throws IllegalArgumentException.
         */
        init {
            require(lanviLio.stickerType == StickerType.ANIMATION) {
                "The sticker type must be animation."
            }
        }

        override fun isMultiSelect(): Boolean {
            return super.isMultiSelect()
        }

        /**
         * Fixed at 1 whatever pickerMode is, unlike maxItemCount, which follows the mode (20 for a
         * new project, 1 for replace).
         */
        override val selectionCount: Int get() = 1

        override val maxItemCount: Int get() = pickerMode.maxItemCount

        fun isNewProject(): Boolean {
            // Equality with the singleton still works on an unparceled config, because its CREATOR
            // returns that same instance.
            return pickerMode == AnimatedStickerGalleryPickerMode.NewProjectFromSingleVideoOrMultiplePhotos
        }

        override fun isReplaceMode(): Boolean {
            return pickerMode is AnimatedStickerGalleryPickerMode.ReplaceSinglePhoto
        }

        override fun describeContents() = 0

        /**
         * Write order is LanviLio, URI count, each URI, then the mode; createFromParcel must read
         * in exactly this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(lanviLio, flags)
            // The count prefix tells the reader how many URIs follow. An empty list writes 0 and
            // no entries.
            dest.writeInt(preSelectedItems.size)
            for (uri in preSelectedItems) {
                dest.writeParcelable(uri, flags)
            }
            dest.writeParcelable(pickerMode, flags)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<ForAnimatedSticker> {
                    override fun createFromParcel(parcel: Parcel): ForAnimatedSticker {
                        val lanviLio =
                            parcel.readParcelable<LanviLio>(
                                ForAnimatedSticker::class.java.classLoader,
                            )!!
                        val size = parcel.readInt()
                        // Entries are collected as Uri? because readParcelable returns a nullable
                        // value, and the list is cast to List<Uri> below without checking each
                        // entry.
                        val preSelectedItems = ArrayList<Uri?>(size)
                        repeat(times = size) {
                            preSelectedItems.add(
                                parcel.readParcelable(ForAnimatedSticker::class.java.classLoader),
                            )
                        }
                        // The mode is read last, matching its position in writeToParcel.
                        val pickerMode =
                            parcel.readParcelable<AnimatedStickerGalleryPickerMode>(
                                ForAnimatedSticker::class.java.classLoader,
                            )!!
                        @Suppress("UNCHECKED_CAST")
                        return ForAnimatedSticker(lanviLio, preSelectedItems as List<Uri>, pickerMode)
                    }

                    override fun newArray(size: Int): Array<ForAnimatedSticker?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
