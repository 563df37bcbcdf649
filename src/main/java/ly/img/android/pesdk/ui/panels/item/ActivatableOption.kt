package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import coreui.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Option displaying a toggle-able button that can be drawn as activated, see [activated].
 *
 */
open class ActivatableOption : ToggleOption {

  /**
   * Whether this option should be drawn as activated.
   */
  var activated: Boolean

  /**
   * @param itemId    the itemId
   * @param text      resource id for the text of this option
   * @param iconResID resource id for the icon of this option
   * @param activated Whether this option should be drawn as activated
   * @param layout    the layout resource id to be used
   */
  constructor(
    itemId: Int,
    @StringRes text: Int,
    @DrawableRes iconResID: Int,
    activated: Boolean = false,
    @LayoutRes layout: Int = R.layout.imgly_list_item_activatable
  ) : super(
    itemId,
    text,
    ImageSource.create(iconResID),
    true,
    layout
  ) {
    this.activated = activated
  }

  override fun bindView(item: View) {
    super.bindView(item)
    // Set on every bind, so a reused item view never keeps the activated state of a previous
    // option.
    item.isActivated = activated
  }

  /*
   * Parcelable interface implementation ----------------------------------------------------------
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Written after the superclass fields as 1 or 0; the Parcel constructor must read it back at
    // the same position.
    dest.writeInt(if (activated) 1 else 0)
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActivatableOption> = object :
        Parcelable.Creator<ActivatableOption> {
      override fun createFromParcel(source: Parcel): ActivatableOption {
        return ActivatableOption(source)
      }

      override fun newArray(size: Int): Array<ActivatableOption?> {
        return arrayOfNulls(size)
      }
    }
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    // Any value other than 1 reads back as false.
    activated = parcel.readInt() == 1
  }
}
