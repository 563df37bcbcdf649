package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Sticker asset backed by an image source, with a set of options.
 */
open class ImageStickerAsset : AbstractAsset {
    /**
     * The options that are available for this asset.
     */
    enum class ImageStickerAssetOptionMode {
        /**
         * This asset has no options
         */
        NO_OPTIONS,

        /**
         * This asset can be solidly tinted
         */
        SOLID_STICKER,

        /**
         * This asset can be colorized.
         */
        COLORIZED_STICKER,

        /**
         * This sticker has adjustment options.
         */
        ADJUSTMENT_OPTIONS,
        /**
         * INK_STICKER and TINT_STICKER below are aliases for existing constants, not extra
         * entries, so values() and the ordinals written to a Parcel are unaffected by them.
         */
        ;

        companion object {
            /**
             * @suppress
             */
            @JvmField
            var INK_STICKER = COLORIZED_STICKER

            /**
             * @suppress
             */
            @JvmField
            var TINT_STICKER = SOLID_STICKER

        }
    }

    val source: ImageSource

    open val variantCount: Int
        get() = source.variantCount

    /**
     * @suppress
     */
    val optionMode: ImageStickerAssetOptionMode?

    /**
     * @param id            the id that should be returned by the backend to identify this asset
     * @param stickerSource the image source of this sticker
     * @param optionMode    define the options for this assets
     */
    constructor(id: String?, stickerSource: ImageSource, optionMode: ImageStickerAssetOptionMode? = ImageStickerAssetOptionMode.NO_OPTIONS) : super(id!!) {
        // A null id has already thrown a NullPointerException through id!! in the super call.
        this.source = stickerSource
        this.optionMode = optionMode
    }

    /**
     * @param id         the id that should be returned by the backend to identify this asset
     * @param stickerResId  the drawable resource id
     * @param optionMode define the options for this assets
     */
    constructor(id: String?, stickerResId: Int, optionMode: ImageStickerAssetOptionMode?) : super(id!!) {
        this.source = ImageSource.create(stickerResId)
        this.optionMode = optionMode
    }

    /**
     * Every instance reports ImageStickerAsset here, including subclasses that do not override it.
     */
    override val assetClass: Class<out AbstractAsset>
        get() = ImageStickerAsset::class.java

    /**
     * Parcelable constructor
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // The read order must mirror writeToParcel: the super fields first, then the source, then
        // the option ordinal.
        source = parcel.readParcelable(
            ImageSource::class.java.classLoader
        )!!

        val optionInt = parcel.readInt()
        // -1 is the marker for a null optionMode. Any other value indexes values(), so the writer
        // and the reader must use the same constant order.
        optionMode = when {
            optionInt == -1 -> null
            else -> ImageStickerAssetOptionMode.values()[optionInt]
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("Duplicates")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ImageStickerAsset
        return source == other.source && optionMode == other.optionMode
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, endFlag: Int) {
        super.writeToParcel(dest, endFlag)
        dest.writeParcelable(source, endFlag)
        // A null optionMode is written as -1, which the Parcel constructor maps back to null.
        dest.writeInt(optionMode?.ordinal ?: -1)
    }

    companion object ImageStickerAssetCompanion {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(source: Parcel): ImageStickerAsset {
                return ImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<ImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The create* factories read this when they are called, so changing it only affects assets
         * created afterwards.
         */
        @JvmField
        var defaultOptionMode = ImageStickerAssetOptionMode.NO_OPTIONS

        /**
         * Open method to resolve a ImageStickerAsset from a Android Uri
         *
         * @param dataUri a Uri that points to your image
         * @return the asset
         */
        @JvmStatic
        fun fromUri(dataUri: Uri): ImageStickerAsset {
            return createFromUri(dataUri)
        }

        /**
         * @suppress
         */
        @JvmStatic
        fun fromImageSource(imageSource: ImageSource): ImageStickerAsset {
            return createFromImageSource(imageSource)
        }


        /**
         * @suppress
         */
        fun createFromUri(dataUri: Uri?): ImageStickerAsset {
            val source = ImageSource.create(dataUri)
            // The EXIF rotation is fixed on the source before the asset wraps it.
            source.fixExifRotation()
            // The id gets a random UUID, so two calls with the same Uri give assets with different
            // ids.
            return ImageStickerAsset("imgly_upload_${UUID.randomUUID()}", source, defaultOptionMode).also {
                it.markAsUpload()
            }
        }

        /**
         * @suppress
         */
        fun createFromBase64(id: String?, base64String: String?): ImageStickerAsset {
            val imageBase64 = ImageSource.createFromBase64String(base64String)

            // The caller's id is used as given, and a null id throws through id!!.
            val asset = ImageStickerAsset(id, imageBase64, defaultOptionMode)
            asset.markAsUpload()
            return asset
        }

        /**
         * @suppress
         */
        fun createFromImageSource(imageSource: ImageSource): ImageStickerAsset {
            return ImageStickerAsset("imgly_upload_${UUID.randomUUID()}", imageSource, defaultOptionMode).also {
                it.markAsUpload()
            }
        }
    }
}
