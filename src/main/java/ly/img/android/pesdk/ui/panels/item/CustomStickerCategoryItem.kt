/*
 * Category list item that carries a CustomStickersFragment subclass. It is drawn with the custom
 * sticker category layout and is always selectable. The constructor shown here builds instances
 * only from a Parcel.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import customsticker.CustomStickersFragment
import stickerui.R

/**
 * @suppress
 */
open class CustomStickerCategoryItem : AbstractIdItem {
  public override fun getLayoutResource(): Int {
    return R.layout.imgly_list_item_custom_sticker_category
  }

  public override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // The Class object is written as a Serializable after the parent's fields. The parcel
    // constructor reads it back in the same order and applies an unchecked cast.
    dest.writeSerializable(stickerFragmentClass)
  }

  override fun isSelectable(): Boolean {
    return true
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomStickerCategoryItem> = object :
        Parcelable.Creator<CustomStickerCategoryItem> {
      override fun createFromParcel(source: Parcel): CustomStickerCategoryItem {
        return CustomStickerCategoryItem(
            source
        )
      }

      override fun newArray(size: Int): Array<CustomStickerCategoryItem?> {
        return arrayOfNulls(size)
      }
    }
  }
  val stickerFragmentClass: Class<out CustomStickersFragment>

  constructor(parcel: Parcel) : super(parcel) {
    @Suppress("UNCHECKED_CAST")
    stickerFragmentClass = parcel.readSerializable() as Class<out CustomStickersFragment>
  }
}
