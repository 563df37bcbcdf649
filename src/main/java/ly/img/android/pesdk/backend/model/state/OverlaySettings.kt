/*
 * Holds the state of one overlay layer: which overlay asset is shown, how it blends with the
 * image, and how strong it is. Each value is stored in a settings delegate with its own default
 * and string key. Intensity is only written through setIntensity, which clamps it. applyDefaults
 * resets all three values, but only while the overlay feature is enabled, and CREATOR rebuilds a
 * saved instance through the parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import layer.SettingsHandler
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings that describe a single overlay id, opacity and the blend mode.
 */
open class OverlaySettings(parcel: Parcel? = null) : AbsLayerSettings(parcel) {
  var overlayAsset: OverlayAsset by ImglySettings.PropertyDelegate(OverlayAsset.NONE, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.BACKDROP"), null, null, null, null, null)

  var blendMode: BlendMode by ImglySettings.PropertyDelegate(BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null)

  /**
   * Starts at 0.5 until applyDefaults sets it to 0. It is private so that every write passes
   * through the clamp in setIntensity.
   */
  private var overlayIntensity: Float by ImglySettings.PropertyDelegate(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("OverlaySettings.INTENSITY"), null, null, null, null, null)

  override val titleResId: Int?
    get() = EditorShowState.LAYER_OVERLAY

  override fun getMaxIntensity() = 1f

  final override fun isActive(): Boolean = hasFeature(Feature.OVERLAY)
  override fun supportsIntensity(): Boolean = true
  override fun getCategoryName(): String? = null

  override fun applyDefaults() {
    super.applyDefaults()
    // When the overlay feature is off, the delegate defaults stay as they are, including intensity
    // 0.5.
    if (isActive()) {
      setIntensity(0f)
      blendMode = BlendMode.NORMAL
      overlayAsset = OverlayAsset.NONE
    }
  }

  override fun createSettingsHandler() = SettingsHandler(settingsHandler, this)

  fun getIntensity(): Float = overlayIntensity
  fun setIntensity(intensity: Float) {
    // Values outside 0..1 are pinned to the nearest bound, so 1.4 becomes 1 and -0.2 becomes 0,
    // which matches getMaxIntensity.
    overlayIntensity = MathUtils.clamp(intensity, 0, 1)
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<OverlaySettings> {
      override fun createFromParcel(source: Parcel) = OverlaySettings(source)
      override fun newArray(size: Int) = arrayOfNulls<OverlaySettings?>(size)
    }
  }

}
