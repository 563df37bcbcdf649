/*
 * List item that shows a color swatch rather than a brush icon: its thumbnail is the stored color
 * painted through a ColorFillSource built from a background and a foreground drawable. It is
 * neither selectable nor enabled by default. setColor changes the swatch that the next
 * createThumbnail call produces. Parcel support writes the parent fields first and then the color,
 * and the parcel constructor reads them back in that order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import coreui.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColorFillSource

/**
 * OptionList item for a color preview.
 *
 */
class BrushColorOption : BrushOption {
  private val colorFillSource: ColorFillSource =
    ColorFillSource(
        ImageSource.create(R.drawable.imgly_color_fill_background),
        ImageSource.create(R.drawable.imgly_color_fill_foreground)
    )

  private var color: Int

  /**
   * @param itemId the itemId
   * @param color the color for the option
   */
  constructor(itemId: Int, color: Int) : super(itemId, brushui.R.string.imgly_brush_option_color) {
    this.color = color
  }

  /**
   * @param color the color for the option
   */
  fun setColor(@ColorInt color: Int) {
    this.color = color
  }

  override fun isSelectable(): Boolean {
    return false
  }

  override fun isEnabledByDefault(): Boolean {
    return false
  }

  override fun createThumbnail(maxWidth: Int): Bitmap {
    return colorFillSource.getColoredBitmap(color)
  }

  constructor(parcel: Parcel) : super(
      parcel
  ) {
    // Read after the parent's fields, matching the write order in writeToParcel.
    color = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(color)
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrushColorOption> = object : Parcelable.Creator<BrushColorOption> {
      override fun createFromParcel(source: Parcel): BrushColorOption {
        return BrushColorOption(
            source
        )
      }

      override fun newArray(size: Int): Array<BrushColorOption?> {
        return arrayOfNulls(size)
      }
    }
  }
}
