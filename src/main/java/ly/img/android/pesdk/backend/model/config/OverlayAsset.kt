package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * Holds the config for Assets on Overlays
 */
open class OverlayAsset : AbstractAsset {

    /**
     * The intensity of the overlay.
     */
    @Suppress("Duplicates")
    var intensity = 0.5f
        /**
         * Only the constructors set intensity and blendMode, so they stay fixed after creation.
         */
        private set
    var blendMode = BlendMode.NORMAL
        private set

    /**
     * The overlay image source of this asset
     */
    val source: ImageSource

    override val assetClass: Class<out AbstractAsset>
        get() = OverlayAsset::class.java

    /**
     * Define an asset that can bie used as a overlay
     *
     * @param id            the id that should be returned by the backend to identify this asset
     * @param overlayResId the fullsize overlay
     * @param defaultBlendMode the default blend mode
     * @param defaultIntensity the default intensity
     * @see BlendMode
     */
    constructor(
            id: String?,
            overlayResId: Int,
            defaultBlendMode: BlendMode,
            defaultIntensity: Float) : super(id!!) {


        // A null id has already thrown through id!! in the super call.
        this.source = ImageSource.create(overlayResId)
        this.blendMode = defaultBlendMode
        this.intensity = defaultIntensity
    }

    /**
     * Parcelable constructor
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        source = parcel.readParcelable(
                ImageSource::class.java.classLoader)!!
        intensity = parcel.readFloat()
        // The blend mode travels as an ordinal, so the order of the BlendMode constants must be
        // the same when writing and reading. The float is read before the int, mirroring
        // writeToParcel.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("Duplicates")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as OverlayAsset
        return source == other.source
    }

    /**
     * Both equals and this hash use only the source, so two overlays that differ only in intensity
     * or blend mode compare equal.
     */
    override fun hashCode(): Int {
        return source.hashCode()
    }

    override fun writeToParcel(dest: Parcel, endFlag: Int) {
        super.writeToParcel(dest, endFlag)
        dest.writeParcelable(source, endFlag)
        dest.writeFloat(intensity)
        dest.writeInt(blendMode.ordinal)
    }

    companion object OverlayAssetCompanion {
        @JvmField
        val NONE = OverlayAsset("imgly_overlay_none", ImageResources.overlayNone, BlendMode.NORMAL, 1f)

        @JvmField
        val CREATOR: Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
            override fun createFromParcel(source: Parcel): OverlayAsset {
                return OverlayAsset(source)
            }

            override fun newArray(size: Int): Array<OverlayAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
