package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import annotations.LegacyApi
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.ColorMatrixUtils

abstract class SpriteLayerSettings(parcel: Parcel? = null) : AbsLayerSettings(parcel) {
  private var preColorMatrix: ColorMatrix? = null
  private var postColorMatrix: ColorMatrix? = null

  protected var normalizedXValue by ImglySettings.ValueDelegate(
    0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  protected var normalizedYValue by ImglySettings.ValueDelegate(
    0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  protected var rotationValue by ImglySettings.ValueDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  protected var hasInitialPosition by ImglySettings.ValueDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf<String>(),
    null, null, null, null, null
  )

  private var solidColorValue by ImglySettings.ValueDelegate(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )
  private var colorizeColorValue by ImglySettings.ValueDelegate(
    0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )
  /**
   * This starts dirty so the first getColorMatrix builds the matrix from the stored values.
   */
  private val colorMatrixDirty = AtomicBoolean(true)
  private val colorMatrixValue by ImglySettings.ValueDelegate<ColorMatrix>(
    ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  private var opacityValue by ImglySettings.ValueDelegate(
    1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )
  private var contrastValue by ImglySettings.ValueDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )
  private var brightnessValue by ImglySettings.ValueDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )
  private var saturationValue by ImglySettings.ValueDelegate(
    0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  private var horizontalMirrored by ImglySettings.ValueDelegate(
    false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
    null, null, null, null, null
  )

  /**
   * Start offset of the timer in nano seconds
   */
  var startTimeInNano by ImglySettings.ValueDelegate(
    0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"),
    null, null, null, null, null
  )

  private var endTimeInNanoValue by ImglySettings.ValueDelegate(
    -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"),
    null, null, null, null, null
  )

  /**
   * Sets the end offset of the timer in nano seconds
   */
  fun setEndTimeInNano(value: Long) {
    endTimeInNanoValue = value
  }

  /**
   * Returns the end offset of the timer in nano seconds if it is set,
   * otherwise a very large default value.
   *
   * @return End offset of the timer in nano seconds
   */
  fun getEndTimeInNanoOrDefault(): Long {
    // Any value of 0 or below, including the -1 default, counts as unset and yields the large
    // fallback instead.
    return endTimeInNanoValue.takeIf { it > 0 } ?: 4611686018427387903L
  }

  override fun applySaveState(saveState: Settings.SaveState) {
    super.applySaveState(saveState)
    // A restored state changes the stored values without going through the setters, so the cached
    // matrix has to be marked outdated here.
    markColorMatrixDirty()
  }

  protected open fun markColorMatrixDirty() {
    colorMatrixDirty.set(true)
  }

  // Notifies the event itself and, if it differs, its prefixed form.
  private fun dispatchSpriteEvent(event: String) {
    // Listeners receive both the plain and the prefixed name, with the plain name first.
    super.notifyStateChanged(event)
    val prefixedEvent = prefixEvent(event)
    if (prefixedEvent != event) {
      super.notifyStateChanged(prefixedEvent)
    }
  }

  /**
   * If fill type is solid color return a Color ARGB value. Otherwise return 0
   */
  open fun getSolidColor(): Int = solidColorValue

  /**
   * Sets the solid color.
   *
   * @param value
   * ARGB color value
   */
  open fun setSolidColor(value: Int) {
    solidColorValue = value
    markColorMatrixDirty()
    dispatchSpriteEvent("SpriteLayer.SOLID_COLOR")
  }

  /**
   * Returns the [Color] value or [Color.TRANSPARENT] if there is no [Color] set.
   * @see [setColorizeColor]
   */
  open fun getColorizeColor(): Int = colorizeColorValue

  /**
   * Set the color to colorize this sprite. If the value is [Color.TRANSPARENT]
   * there is no colorize.
   *
   * @param value
   * ARGB color value
   * @see [Color.TRANSPARENT]
   * @see [getColorizeColor]
   */
  open fun setColorizeColor(value: Int) {
    colorizeColorValue = value
    markColorMatrixDirty()
    dispatchSpriteEvent("SpriteLayer.COLORIZE_COLOR")
  }

  /**
   * Sets the opacity of the sprite
   *
   * @param opacity
   * opacity value between 0 and 1
   */
  fun setOpacity(opacity: Float) {
    opacityValue = opacity
    markColorMatrixDirty()
  }

  /**
   * Flips the sprite on a horizontal axis.
   * This method switches the [horizontalMirrored] Flag.
   *
   * @return this
   */
  open fun flipHorizontal(): SpriteLayerSettings {
    // Reading through the open getter means an override of isHorizontalMirrored decides the
    // starting state.
    horizontalMirrored = !isHorizontalMirrored()

    dispatchSpriteEvent("SpriteLayer.FLIP_HORIZONTAL")
    // PLACEMENT_INVALID is sent after the specific event, in both flip methods and in setRotation.
    dispatchSpriteEvent("SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /**
   * Flips the Sprite Sticker on a vertical axis (upside down).
   * This method switches the [horizontalMirrored] Flag and rotate by 180°.
   *
   * @return the Sprite Sticker
   */
  open fun flipVertical(): SpriteLayerSettings {
    // A vertical flip equals a horizontal mirror plus a 180° turn. Example: 270 becomes 90.
    // Kotlin's % keeps the sign, so -300 becomes -120, not 240.
    rotationValue = (rotationValue + 180) % 360
    horizontalMirrored = !isHorizontalMirrored()

    dispatchSpriteEvent("SpriteLayer.FLIP_VERTICAL")
    dispatchSpriteEvent("SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  /**
   * Sets the Rotation of the sprite
   *
   * @param value
   * Degree [0-360]
   */
  fun setRotation(value: Float) {
    rotationValue = value

    dispatchSpriteEvent("SpriteLayer.POSITION")
    dispatchSpriteEvent("SpriteLayer.PLACEMENT_INVALID")
  }

  /**
   * Get the rotation value of the sprite
   *
   * @return Degree [0-360]
   */
  fun getRotation(): Float = rotationValue

  /**
   * Sets the rotation of the sprite sticker to [stickerRotation]
   *
   * @param stickerRotation
   * Degree [0-360]
   *
   * @return the Sprite Sticker
   */
  @LegacyApi
  open fun setStickerRotation(stickerRotation: Float): SpriteLayerSettings {
    setRotation(stickerRotation)
    return this
  }

  /**
   * Get the rotation value of the Sticker
   *
   * @return Degree [0-360]
   */
  @LegacyApi
  open fun getRotationCompat(): Float {
    return rotationValue
  }

  /**
   * Set the contrast for instant color editing of this sprite.
   *
   * @param contrast
   * the contrast value
   * @see [getContrast]
   */
  fun setContrast(contrast: Float) {
    contrastValue = contrast
    markColorMatrixDirty()
  }

  /**
   * Get the contrast for instant color editing.
   *
   * @return Returns 0f if no contrast is set, otherwise the contrast value.
   * @see [setContrast]
   */
  fun getContrast(): Float = contrastValue

  /**
   * Set the brightness for instant color editing of this sprite.
   *
   * @param brightness
   * the brightness value
   * @see [getBrightness]
   */
  fun setBrightness(brightness: Float) {
    brightnessValue = brightness
    markColorMatrixDirty()
  }

  /**
   * Get the brightness for instant color editing.
   *
   * @return Returns 0f if no brightness is set, otherwise the brightness value.
   * @see [setBrightness]
   */
  fun getBrightness(): Float = brightnessValue

  /**
   * Set the saturation for instant color editing of this sprite.
   *
   * @param saturation
   * the saturation value
   * @see [getSaturation]
   */
  fun setSaturation(saturation: Float) {
    saturationValue = saturation
    markColorMatrixDirty()
  }

  /**
   * Get the saturation for instant color editing.
   *
   * @return Returns 0f if no saturation is set, otherwise the saturation value.
   * @see [setSaturation]
   */
  fun getSaturation(): Float = saturationValue

  /**
   * Gets the opacity value. 0 means fully transparent. 1.0 means opaque
   *
   * @return opacity between 0 and 1
   */
  fun getOpacity(): Float = opacityValue

  /**
   * Returns true if the Sprite is flipped by flipHorizontal().
   *
   * @return state
   */
  open fun isHorizontalMirrored(): Boolean = horizontalMirrored

  /**
   * Returns the event name prefixed for this layer type.
   */
  abstract fun prefixEvent(event: String): String

  fun getNormalizedX(): Double = normalizedXValue

  fun getNormalizedY(): Double = normalizedYValue

  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * Returns the [Color] value or [Color.TRANSPARENT] if there is no [Color] set.
   *
   * @see [setColorizeColor]
   */
  @LegacyApi
  open fun getColorizeColorCompat(): Int {
    return getColorizeColor()
  }

  /**
   * Set the colorize color.
   *
   * @param color
   * ARGB color value
   * @see [setColorizeColor]
   */
  @LegacyApi
  open fun setColorizeColorCompat(color: Int) {
    setColorizeColor(color)
  }

  /**
   * Set the solid color.
   *
   * @param color
   * ARGB color value
   */
  @LegacyApi
  open fun setSolidColorCompat(color: Int) {
    setSolidColor(color)
  }

  /**
   * Get the solid color of the sticker.
   *
   * @see [getSolidColor]
   */
  @LegacyApi
  open fun getSolidColorCompat(): Int {
    return getSolidColor()
  }

  /**
   * Returns true if the position of the sprite has been set.
   *
   * @return boolean state
   */
  fun hasInitialPosition(): Boolean {
    return hasInitialPosition
  }

  /**
   * Returns the color matrix of this sprite, rebuilt if it is outdated.
   *
   * @return the ColorMatrix
   */
  open fun getColorMatrix(): ColorMatrix {
    // The same instance is returned on every call and is rebuilt in place. A caller holding it
    // will see later changes.
    updateColorMatrix()
    return colorMatrixValue
  }

  protected open fun updateColorMatrix() {
    // Clearing the flag before rebuilding means only one caller rebuilds per mark, and a mark made
    // during the rebuild forces another rebuild on the next call.
    if (colorMatrixDirty.compareAndSet(true, false)) {
      // The matrix is rebuilt in place by postConcat, so it must be reset first or earlier results
      // would stack up.
      colorMatrixValue.reset()

      var offsetX = 0f
      var offsetY = 0f
      var offsetZ = 0f

      // A solid color takes precedence over colorize. A value of 0 (fully transparent black) means
      // the option is off.
      if (solidColorValue != 0) {
        offsetX = Color.red(solidColorValue).toFloat()
        offsetY = Color.green(solidColorValue).toFloat()
        offsetZ = Color.blue(solidColorValue).toFloat()

        // Example: solid color 0x80FF0000 gives offsets 255, 0, 0 and a = 128/255 ≈ 0.502. Every
        // pixel becomes pure red, with its own alpha times about 0.5.
        val a = Color.alpha(solidColorValue) / 255.0f
        val colorMatrix2 = colorMatrixValue

        // Replace the color channels by the solid color and scale the alpha
        val innerColorMatrix = ColorMatrix()
        // Desaturating first has no visible effect on RGB, because the next matrix replaces each
        // channel with a constant. Only the alpha row carries the source through.
        innerColorMatrix.setSaturation(0f)
        innerColorMatrix.postConcat(
          ColorMatrix(
            floatArrayOf(
              0f, 0f, 0f, 0f, offsetX,
              0f, 0f, 0f, 0f, offsetY,
              0f, 0f, 0f, 0f, offsetZ,
              0f, 0f, 0f, a, 0f
            )
          )
        )
        colorMatrix2.postConcat(innerColorMatrix)
      } else if (colorizeColorValue != 0) {
        // Scale the desaturated color channels by the colorize color
        val scaleX = Color.red(colorizeColorValue) / 255f
        val scaleY = Color.green(colorizeColorValue) / 255f
        val scaleZ = Color.blue(colorizeColorValue) / 255f
        val a = Color.alpha(colorizeColorValue) / 255.0f

        val colorMatrix2 = colorMatrixValue
        val saturationMatrix = ColorMatrix()
        saturationMatrix.setSaturation(0f)

        saturationMatrix.postConcat(
          ColorMatrix(
            floatArrayOf(
              scaleX, 0f, 0f, 0f, 0f,
              0f, scaleY, 0f, 0f, 0f,
              0f, 0f, scaleZ, 0f, 0f,
              0f, 0f, 0f, a, 0f
            )
          )
        )
        colorMatrix2.postConcat(saturationMatrix)
      }

      // The order is significant: each postConcat applies after everything before it. Reordering
      // the saturation, contrast, brightness and opacity steps changes the result.
      preColorMatrix?.let {
        colorMatrixValue.postConcat(it)
      }
      colorMatrixValue.postConcat(ColorMatrixUtils.createSaturationMatrix(saturationValue))
      colorMatrixValue.postConcat(ColorMatrixUtils.createContrastMatrix(contrastValue))
      colorMatrixValue.postConcat(ColorMatrixUtils.createBrightnessMatrix(brightnessValue))
      colorMatrixValue.postConcat(ColorMatrixUtils.createOpacityMatrix(opacityValue))
      postColorMatrix?.let {
        colorMatrixValue.postConcat(it)
      }

      // This event fires only when the matrix is actually rebuilt. The setters for opacity,
      // contrast, brightness and saturation send no event of their own.
      dispatchSpriteEvent("SpriteLayer.COLOR_FILTER")
    }
  }

  companion object
}
