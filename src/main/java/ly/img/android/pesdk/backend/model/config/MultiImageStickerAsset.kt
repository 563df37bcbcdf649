/*
 * Restores a sticker asset from a parcel together with a nested list of image sticker assets, so
 * it has only a parcel constructor. The superclass constructor reads the shared fields first; the
 * list is read afterwards, and writeToParcel writes it after the superclass fields, so both sides
 * keep the same order. The list length is the variant count, and getAsset picks one entry by
 * index.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * Handle Multi images per Sticker Asset item
 *
 * @suppress
 */
class MultiImageStickerAsset protected constructor(parcel: Parcel) : ImageStickerAsset(parcel), AbstractAsset.MultiAssetProvider {

    private val assets: List<ImageStickerAsset>

    init {
        @Suppress("UNCHECKED_CAST")
        assets = parcel.readArrayList(
                ImageStickerAsset::class.java.classLoader) as ArrayList<out ImageStickerAsset>
    }

    /**
     * Replaces the source-based count, so two stored assets give two variants.
     */
    override val variantCount: Int
        get() = assets.size

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("Duplicates")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as MultiImageStickerAsset
        return source == other.source && assets == other.assets && optionMode == other.optionMode
    }

    override fun hashCode(): Int {
        // Leaving out source here still gives equal objects equal hashes, since equals also
        // compares assets and optionMode.
        var result = assets.hashCode()
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

    /**
     * Valid indexes run from 0 to variantCount minus one.
     */
    override fun getAsset(index: Int) = assets[index]

    override fun writeToParcel(dest: Parcel, endFlag: Int) {
        super.writeToParcel(dest, endFlag)
        dest.writeList(assets)
    }

    companion object MultiImageStickerAssetCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<MultiImageStickerAsset> = object : Parcelable.Creator<MultiImageStickerAsset> {
            override fun createFromParcel(source: Parcel): MultiImageStickerAsset {
                return MultiImageStickerAsset(source)
            }

            override fun newArray(size: Int): Array<MultiImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
