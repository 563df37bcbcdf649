package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import coreui.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Option list item for a brush.
 *
 */
open class BrushOption : OptionItem {

  /**
   * @param itemId  the itemId
   * @param text    resourceId for the text of this option
   * @param icon    the icon of this option
   */
  constructor(
    itemId: Int,
    text: Int,
    icon: ImageSource?
  ) : super(
      itemId,
      text,
      icon
  )

  /**
   * Same as the constructor above, but without an icon.
   */
  constructor(
    itemId: Int,
    text: Int
  ) : super(
      itemId,
      text
  )

  override fun getLayoutResource(): Int {
    return R.layout.imgly_list_item_brush
  }

  override fun isEnabledByDefault(): Boolean = true

  /*
   * Parcelable interface implementation ----------------------------------------------------------
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Adds no fields, so the parcel layout is exactly that of OptionItem.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
  }

  /**
   * Every brush option is selectable except the one whose optionId is 6.
   */
  override fun isSelectable(): Boolean = optionId != 6
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrushOption> = object : Parcelable.Creator<BrushOption> {
      override fun createFromParcel(source: Parcel): BrushOption {
        return BrushOption(
            source
        )
      }

      override fun newArray(size: Int): Array<BrushOption?> {
        return arrayOfNulls(size)
      }
    }
  }

  constructor(parcel: Parcel) : super(parcel)
}
