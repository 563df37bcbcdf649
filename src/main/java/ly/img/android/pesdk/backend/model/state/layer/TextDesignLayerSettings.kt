/*
 * Holds the state of a text design layer (size, padding, inversion, text, seed, color and design
 * config) on top of the inherited sprite position, rotation and color fields. Setters that change
 * placement, config, inversion or seed call notifyStateChanged with event names already prefixed
 * by "TextDesignLayerSettings.". relativeSize scales the stored size by a separate plain factor,
 * while clampedSize bounds it to the shared minSize..maxSize. createLayerState builds the
 * TextDesignLayer for these settings and requires a state handler to be present.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import layer.TextDesignLayer
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import math.NumberUtils

open class TextDesignLayerSettings @Keep constructor(parcel: Parcel?) : SpriteLayerSettings(parcel) {
  private var sizeValue by ImglySettings.ValueDelegate(
    0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * Returns the padding relative to the size of the text.
   */
  var padding by ImglySettings.ValueDelegate(
    0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.PADDING"),
    null, null, null, null, null
  )

  private var isTextDesignInverted by ImglySettings.ValueDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * Starts as null and is reverted by cloning; the stickerConfig getter throws if it is read
   * before a TextDesign is set, as after the no-argument constructor.
   */
  private var stickerConfigValue by ImglySettings.ValueDelegate<TextDesign?>(
    null, TextDesign::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * Text that need to be displayed on the layer
   */
  var text by ImglySettings.ValueDelegate(
    "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * A seed value that will be used for any randomness in the configuration of the sticker
   */
  var seed by ImglySettings.ValueDelegate(
    System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )
    /**
     * Outside writes go through setSeed, which also sends the SEED event.
     */
    private set

  var color by ImglySettings.ValueDelegate(
    -1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.COLOR"),
    null, null, null, null, null
  )

  /**
   * A plain field rather than a delegate; a negative value means no relative factor is set, which
   * relativeSize and hasScale both check.
   */
  private var relativeSizeValue = -1.0

  @Keep
  constructor() : this(null as Parcel?)

  companion object {
    /**
     * Needed to create [TextDesignLayerSettings] from Parcel
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignLayerSettings> = object : Parcelable.Creator<TextDesignLayerSettings> {
      override fun createFromParcel(source: Parcel): TextDesignLayerSettings {
        return TextDesignLayerSettings(source)
      }

      override fun newArray(size: Int): Array<TextDesignLayerSettings?> {
        return arrayOfNulls(size)
      }
    }

    // Mutable bounds shared by every instance and read only by clampedSize.
    @JvmField
    var minSize = 0.05

    @JvmField
    var maxSize = 2.5
  }

  @Keep
  constructor(stickerConfig: TextDesign) : this() {
    stickerConfigValue = stickerConfig
  }

  /**
   * Returns the padding in pixels.
   */
  val paddedSize: Double
    get() {
      // Example: padding 0.1 and size 0.75 give 0.075.
      return padding * sizeValue
    }

  fun setPaddingFromPixels(value: Double) {
    // Inverse of paddedSize: with size 0.75, a value of 0.075 stores padding 0.1; a size of zero
    // gives an infinite or NaN padding.
    padding = value / sizeValue
  }

  var relativeSize: Double
    set(value) {
      this.relativeSizeValue = value
    }
    get() {
      // A negative factor falls back to the full size, a factor in [0, 1) scales it (0.5 with size
      // 0.75 gives 0.375), and 1 or more leaves it unscaled.
      val innerSize = relativeSizeValue
      if (innerSize < 0)
        return sizeValue

      return if (innerSize < 1.0) {
        sizeValue * relativeSizeValue
      } else {
        sizeValue
      }
    }

  /**
   * Inverts the color of the text.
   */
  var isInverted
    get() = isTextDesignInverted
    set(isInverted) {
      this.isTextDesignInverted = isInverted
      notifyStateChanged("TextDesignLayerSettings.INVERT")
    }

  /**
   * The StickerConfig of this sticker
   */
  var stickerConfig: TextDesign
    get() {
      return stickerConfigValue!!
    }
    set(value) {
      stickerConfigValue = value
      notifyStateChanged("TextDesignLayerSettings.CONFIG")
    }

  fun setSeed(seed: Long?) {
    // A null seed throws here before any state changes.
    this.seed = seed!!
    notifyStateChanged("TextDesignLayerSettings.SEED")
  }

  /**
   * Sets scale and positions on this sticker.
   *
   * @return this text design layer settings
   */
  open fun setStickerTransform(
    stickerX: Double,
    stickerY: Double,
    stickerAngle: Float,
    stickerSize: Double
  ): TextDesignLayerSettings {
    // Marks the layer as placed so hasInitialPosition() reports true afterwards.
    hasInitialPosition = true
    normalizedXValue = stickerX
    normalizedYValue = stickerY
    sizeValue = stickerSize
    rotationValue = stickerAngle
    // Unlike the parent's setters, only the prefixed event names are sent, never the bare
    // "SpriteLayer." forms.
    notifyStateChanged("TextDesignLayerSettings.SpriteLayer.POSITION")
    notifyStateChanged("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /**
   * Example: a size of 3.0 reads as 2.5 and 0.01 as 0.05, while the stored size stays unchanged.
   */
  val clampedSize: Double
    get() = NumberUtils.clamp(sizeValue, minSize, maxSize)

  /**
   * Sets the size of the sticker.
   */
  fun setSize(value: Double) {
    sizeValue = value
    notifyStateChanged("TextDesignLayerSettings.SpriteLayer.POSITION")
    notifyStateChanged("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  override fun getDefaultScale(): Float {
    return 1.0f
  }

  /**
   * Returns always false.
   */
  override fun isLocked(): Boolean {
    return false
  }

  /**
   * Returns always true.
   */
  override fun isConfigurable(): Boolean {
    return true
  }

  override fun getMaxLineCount(): Int? = 12
  override fun prefixEvent(event: String) = "TextDesignLayerSettings.$event"
  override fun getOptionsKey() = "imgly_tool_text_design_options"

  override fun createLayerState(): Layer = TextDesignLayer(getStateHandler()!!, this)

  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * True while no relative factor is set, that is while relativeSize returns the stored size
   * unchanged.
   */
  fun hasScale() = relativeSizeValue < 0.0

  /**
   * Final, so every subclass reports a text design layer exactly when the TEXT_DESIGN feature is
   * available.
   */
  final override fun isTextDesignLayer(): Boolean {
    return hasFeature(Feature.TEXT_DESIGN)
  }
}
