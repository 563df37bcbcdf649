package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.EditorProduct
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.clamp

import backgroundremoval.BackgroundRemovalState
import stickerlayer.StickerLayer

/**
 *
 * The [ImageStickerLayerSettings] class represents a sticker layer.
 */
open class ImageStickerLayerSettings
/**
 * Creates a sticker layer, optionally restored from the given [parcel].
 */
@Keep
constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
    // Serializes SetStickerSourceTask runs on this settings object, so two asset swaps never
    // interleave.
    private val lock = ReentrantLock()

    private var stickerSizeValue by ImglySettings.SettingsValue(
        0.75,
        Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )
    open var stickerConfigValue by ImglySettings.SettingsValue<ImageStickerAsset?>(
        null,
        ImageStickerAsset::class.java,
        RevertStrategy.CLONE_REVERT,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )
    var serializeAspect by ImglySettings.SettingsValue(
        1.0,
        Double::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )
    private var variant by ImglySettings.SettingsValue(
        0,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    // This is not a persisted setting. Only the asset constructor and SetStickerSourceTask set it.
    // The default of 1 keeps the modulo in cycleVariant valid.
    private var variantCount = 1

    /**
     * Whether the background of this sticker should be removed or not
     */
    var removeBackground by ImglySettings.SettingsValue(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(REMOVE_BACKGROUND),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The `BackgroundRemovalState` of this sticker.
     * This indicates, whether the background of this sticker can be removed or not
     */
    var backgroundRemovalState = BackgroundRemovalState.UNKNOWN
        /**
         * Sets the value of this sticker layer's [BackgroundRemovalState].
         * This also triggers an event.
         *
         * @param value the new value
         * @see BackgroundRemovalState
         */
        set(value) {
            // The field is assigned before dispatching, so listeners read the new state. UNKNOWN
            // dispatches no event.
            field = value
            when (value) {
                BackgroundRemovalState.YES ->
                    dispatchEvent(BG_REMOVAL_SUPPORTED)
                BackgroundRemovalState.NO ->
                    dispatchEvent(BG_REMOVAL_UNSUPPORTED)
                else -> {}
            }
        }

    /**
     * Sets the [ImageStickerAsset] of this sticker layer.
     */
    @Keep
    constructor(
        stickerConfig: ImageStickerAsset
    ) : this() {
        // variantCount is taken from the asset so that cycleVariant wraps within its variants.
        stickerConfigValue = stickerConfig
        variantCount = stickerConfig.variantCount
    }

    /**
     * @see LayerI
     */
    override fun supportsLayerTransform() = true

    /**
     * Internal method to define the width of this sticker.
     */
    val stickerWidth: Double
        get() = if (serializeAspect < 1) {
            stickerSizeValue
        } else {
            stickerSizeValue / serializeAspect
        }

    /**
     * Internal method to define the height of this sticker.
     */
    val stickerHeight: Double
        get() = if (serializeAspect < 1) {
            stickerSizeValue * serializeAspect
        } else {
            stickerSizeValue
        }

    final override val isStickerLayer: Boolean
        get() = hasFeature(Feature.STICKER)

    /**
     * Creates the layer that renders this sticker.
     */
    override fun createLayer(): LayerI {
        // Resolving the variant can set variant as a side effect. The load only starts if the
        // resolved asset differs from the current one, and it runs in the background.
        val currentSticker = selectMatchingVariant(activeSticker)
        if (currentSticker != activeSticker) {
            loadSticker(currentSticker)
        }

        // For VESDK the animated layer is created by reflection. If that class is absent, the code
        // falls back to StickerLayer, but other reflection errors propagate.
        if (product == EditorProduct.VESDK) {
            try {
                return Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                    .getConstructor(
                        StateHandler::class.java,
                        ImageStickerLayerSettings::class.java
                    )
                    .newInstance(stateHandler!!, this) as LayerI
            } catch (ignore: ClassNotFoundException) {
            }
        }

        return StickerLayer(stateHandler!!, this)
    }

    /**
     * Sets the given [ImageStickerAsset] as sticker in a background task.
     */
    open fun loadSticker(rawValue: ImageStickerAsset) {
        SetStickerSourceTask(
            "Set_Sticker_Source" + System.identityHashCode(
                null
            ), this, rawValue
        )
            .start()
    }

    /**
     * The current active sticker/variant.
     */
    open val activeSticker: ImageStickerAsset
        get() {
            // A multi-variant config yields the asset for the current variant. A plain config is
            // returned as is, and a null config throws.
            val actualStickerConfig = stickerConfigValue as? MultiImageStickerAsset
            return actualStickerConfig?.getAsset(variant)
                ?: stickerConfigValue!!
        }

    /**
     * Current size of the sticker, clamped by min and max stickerSize
     */
    val clampedStickerSize
        get() = stickerSizeValue.clamp(minStickerSize, maxStickerSize)

    override val toolOptionsId: String
        get() = "imgly_tool_sticker_options"

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override val defaultScale: Float
        get() = 1f

    /**
     * The current [color mode][ImageStickerLayerSettings.ColorMode] of this sticker.
     */
    val colorMode: ColorMode
        get() = when (solidColor) {
            // A non-zero solidColor wins. The colorize color is used only when solidColor is 0.
            0 -> if (colorizeColor != 0) {
                ColorMode.COLORIZED
            } else {
                ColorMode.NONE
            }
            else -> {
                ColorMode.SOLID
            }
        }

    /**
     *  Stickers cannot be flipped
     */
    override fun canFlip() = false

    /**
     * Whether this sticker supports multiple variants
     */
    val hasMultipleVariants: Boolean
        get() = variantCount > 1

    /**
     * Increments the image state variant by one, taking into account the number of variants
     */
    fun cycleVariant() {
        // Wraps around, e.g. with 3 variants: 0, 1, 2, 0.
        variant = (variant + 1) % variantCount
        dispatchEvent(CONFIG)
    }

    /**
     * Sets position, rotation and size of this sticker in one step.
     */
    open fun applyTransform(
        stickerX: Double,
        stickerY: Double,
        stickerAngle: Float,
        stickerSize: Double
    ): ImageStickerLayerSettings = apply {
        normalizedXValue = stickerX
        normalizedYValue = stickerY
        stickerSizeValue = stickerSize
        rotationValue = stickerAngle
        // The events are sent only after position, size and rotation are all set, so listeners see
        // them together.
        setHasInitialPosition(true)
        dispatchEvent("ImageStickerLayerSettings.SpriteLayer.POSITION")
        dispatchEvent("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    override fun describeContents() = 0

    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    override val defaultLayerType: Int?
        get() = 4

    override fun getPrefixEvent(event: String): String {
        return "ImageStickerLayerSettings.$event"
    }

    /**
     * Replaces the sticker asset while holding the lock of the settings.
     */
    class SetStickerSourceTask(
        taskName: String,
        private val settings: ImageStickerLayerSettings,
        private val rawAsset: ImageStickerAsset
    ) : ThreadUtils.NamedTask(taskName) {
        override fun run() {
            val lock = settings.lock
            lock.withLock {
                // This may also set settings.variant when rawAsset is one variant of a
                // multi-variant asset.
                val newSticker = settings.selectMatchingVariant(rawAsset)

                var resume = false
                settings.stickerConfigValue?.apply {
                    val newIsAnimated = newSticker.source.imageFormat === ImageFileFormat.GIF
                    // The old format is read here, before stickerConfigValue is replaced below, so
                    // the comparison sees the previous asset.
                    val oldIsAnimated = settings.stickerConfigValue?.source?.imageFormat === ImageFileFormat.GIF
                    // Only a switch between a GIF and a non-GIF asset takes stateLock. It stays
                    // held while config, variantCount and variant change, and resume records that
                    // it must be released.
                    if (newIsAnimated != oldIsAnimated) {
                        resume = true
                        settings.pauseRendering()
                        settings.stateLock.lock()
                        settings.resumeRendering()
                    }
                }

                settings.stickerConfigValue = newSticker
                settings.variantCount = newSticker.variantCount
                // Keeps variant inside the new asset's range, e.g. variant 3 with a new count of 2
                // becomes 1. A variantCount of 0 would throw ArithmeticException.
                settings.variant = settings.variant % newSticker.variantCount

                // stateLock is unlocked only when it was taken above, then rendering is refreshed.
                if (resume) {
                    settings.stateLock.unlock()
                    settings.refreshRendering()
                }

                // CONFIG is dispatched while the settings lock is still held, after all three
                // values are updated.
                settings.dispatchEvent(CONFIG)
            }
        }
    }

    // Returns the multi-variant asset and sets variant when value's assetId matches one of its
    // variants. In every other case value is returned unchanged.
    private fun selectMatchingVariant(value: ImageStickerAsset): ImageStickerAsset {
        value.assetIdentifier?.let { assetIdentifier ->
            val stickerConfig = stateHandler.getSettingsModel(AssetConfig::class)
                .getAsset(ImageStickerAsset::class.java, assetIdentifier)

            if (stickerConfig is MultiImageStickerAsset) {
                for (i in 0 until stickerConfig.variantCount) {
                    if (stickerConfig.getAsset(i).assetId == value.assetId) {
                        variant = i
                        return stickerConfig
                    }
                }
            }
        }

        return value
    }

    enum class ColorMode(val id: String) {
        /**
         * Don't adjust the color of this sticker
         */
        NONE("none"),

        /**
         * Cover the shape of this sticker with the current solid color
         */
        SOLID("solid"),

        /**
         * Colorize this sticker with the current colorize color
         */
        COLORIZED("colorized")
    }

    /**
     * Holds Constants and Helper Methods for Stickers.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> =
            object : Parcelable.Creator<ImageStickerLayerSettings> {
                override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
                    return ImageStickerLayerSettings(source)
                }

                override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * The event name which be used when the sticker changes.
         */
        const val CONFIG = "ImageStickerLayerSettings.CONFIG"

        /** Event name which be used to decide whether to remove the background of the sticker or not */
        const val REMOVE_BACKGROUND =
            "ImageStickerLayerSettings.REMOVE_BACKGROUND"

        /** Event name to notify listeners that a background removal operation is not supported for this sticker */
        const val BG_REMOVAL_UNSUPPORTED =
            "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"

        /** Event name to notify listeners that a background removal operation is supported for this sticker */
        const val BG_REMOVAL_SUPPORTED =
            "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"

        private val PLACEHOLDER_ASSET = ImageStickerAsset(
            "sticker_not_loaded",
            ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait)
        )

        /**
         * Upper and lower bound of [clampedStickerSize].
         */
        @JvmField
        var maxStickerSize = 2.5
        /**
         * Both bounds are mutable statics, so changing one affects clampedStickerSize of every
         * sticker, e.g. with the defaults 3.0 clamps to 2.5 and 0.01 clamps to 0.05.
         */
        @JvmField
        var minStickerSize = 0.05
    }
}
