/*
 * A list entry that marks a title row: it reports itself as a title, compares and hashes by name
 * only, and parcels just the name. Its Creator rebuilds an entry from that name, using an empty
 * string when the parcel holds null.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import resources.ResourceIds

class TitleDataSource(name: String) : AbstractItem(name) {
  override fun getResourceId() = ResourceIds.titleItem

  /**
   * Two titles with the same name are equal. A non-title is never equal.
   */
  override fun equals(other: Any?) = getName() == (other as? TitleDataSource)?.getName()

  override fun hashCode() = getName()?.hashCode() ?: 0

  override fun writeToParcel(
    parcel: Parcel,
    id: Int
  ) {
    parcel.writeString(getName())
  }

  override fun isTitle(): Boolean {
    return true
  }

  class Creator : Parcelable.Creator<TitleDataSource> {
    override fun newArray(size: Int): Array<TitleDataSource?> = arrayOfNulls(size)

    override fun createFromParcel(p: Parcel) = TitleDataSource(p.readString() ?: "")
  }

  companion object {

    @JvmField
    val CREATOR = Creator()
  }
}
