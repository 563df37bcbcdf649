/*
 * Defines a tab-title item that gives its layout, marks itself as a title, compares by name alone
 * and parcels only that name.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import resources.Layout

/**
 * Data source for a tab title
 */
class ImgLyTabContent {
  class TitleDataSource(name: String) : AbstractItem(name) {

    override fun getLayoutId(): Int {
      return Layout.tabTitle
    }

    /**
     * Titles are equal when their names match, and hashCode below hashes that same name so equal
     * titles hash alike.
     */
    override fun equals(other: Any?): Boolean {
      return name == (other as? TitleDataSource)?.name
    }

    override fun hashCode(): Int {
      return name?.hashCode() ?: 0
    }

    override fun isTitle(): Boolean {
      return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<TitleDataSource> {
      override fun createFromParcel(parcel: Parcel): TitleDataSource {
        // A null string read back becomes an empty name.
        return TitleDataSource(parcel.readString() ?: "")
      }

      override fun newArray(size: Int): Array<TitleDataSource?> {
        return arrayOfNulls(size)
      }
    }
  }
}
