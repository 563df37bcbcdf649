package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

/**
 * OptionList item for a simple clickable item.
 *
 */
open class HistoryOption : ToggleOption {

  /**
   * Constructor.
   *
   * @param itemId    the itemId
   * @param resId     resource id for the icon of this option
   * @param isEnabled whether this item is enabled
   */
  constructor(itemId: Int, @DrawableRes resId: Int, isEnabled: Boolean) :
    super(itemId, resId, isEnabled) {
    // Visibility follows the initial enabled flag, so a disabled history button starts out hidden.
    isVisible = isEnabled
  }

  override fun describeContents(): Int {
    return 0
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<HistoryOption> = object : Parcelable.Creator<HistoryOption> {
      override fun createFromParcel(source: Parcel): HistoryOption {
        return HistoryOption(
            source
        )
      }

      override fun newArray(size: Int): Array<HistoryOption?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Adds no fields; the parcel layout is that of ToggleOption.
   */
  protected constructor(parcel: Parcel) : super(parcel)
}
