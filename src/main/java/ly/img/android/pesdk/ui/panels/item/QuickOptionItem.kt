/*
 * Option item with a text resource and an icon, drawn with the quick option layout. It adds no
 * fields, so parceling is left entirely to OptionItem. CREATOR rebuilds instances through the
 * protected parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import coreui.R
import ly.img.android.pesdk.backend.decoder.ImageSource

open class QuickOptionItem : OptionItem {

  constructor(itemId: Int, @StringRes text: Int, icon: ImageSource) : super(itemId, text, icon)

  override fun getLayoutResource(): Int {
    return R.layout.imgly_list_item_quick_option
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<QuickOptionItem> = object : Parcelable.Creator<QuickOptionItem> {
      override fun createFromParcel(source: Parcel): QuickOptionItem {
        return QuickOptionItem(
            source
        )
      }

      override fun newArray(size: Int): Array<QuickOptionItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  protected constructor(parcel: Parcel) : super(parcel)
}
