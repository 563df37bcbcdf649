package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import coreui.R
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

/**
 * Empty Space Item that will fill the available space.
 *
 * The available space has to be set with [updateSpace] and this item
 * will compute its own size with [computedSize] and
 * [weight];
 *
 */
class SpaceFillItem : SpaceItem {
  override fun isSelectable(): Boolean {
    return false
  }

  /**
   * @suppress
   */
  override fun getViewHolderClass(): Class<out OptionAdapter.ViewHolder<*, *>> {
    return SpaceFillViewHolder::class.java
  }

  override fun getLayoutResource(): Int {
    return R.layout.imgly_list_item_space_fill
  }
  var weight = 1
    private set
  private var fullWeight = 1
  private var remainingSpace = 0
  private var initialWeight = 1

  /**
   * @param weight the weighting to compute the size of this item into the available space
   */

  constructor(weight: Int) : super(-1) {
    this.weight = weight
    this.initialWeight = weight
  }

  /**
   * Identity equality, so two fill items with equal weights stay distinct entries.
   */
  override fun equals(other: Any?): Boolean {
    return this === other
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + weight
    result = 31 * result + fullWeight
    result = 31 * result + remainingSpace
    return result
  }

  /**
   * Multiplies before dividing to keep integer precision; for example, 300 * 1 / 3 = 100. A
   * fullWeight of 0 throws ArithmeticException.
   */
  override val computedSize: Int
    get() = remainingSpace * weight / fullWeight

  /**
   * Reset the size back to 0.
   *
   * @see computedSize
   */
  fun reset() {
    // Also restores weight to the weight given to the constructor.
    weight = initialWeight
    fullWeight = 1
    remainingSpace = 0
  }

  /**
   * Set the space that is available to fill.
   *
   * @param spaceRemaining  the space that is available to fill
   * @param fullSpaceWeight the combined weight of all space-fill items
   */
  fun updateSpace(spaceRemaining: Int, fullSpaceWeight: Int) {
    // Until this is called, computedSize is 0.
    remainingSpace = spaceRemaining
    fullWeight = fullSpaceWeight
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpaceFillItem> = object : Parcelable.Creator<SpaceFillItem> {
      override fun createFromParcel(source: Parcel): SpaceFillItem {
        return SpaceFillItem(
            source
        )
      }

      override fun newArray(size: Int): Array<SpaceFillItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Weight and space are not parceled, so a restored item has weight 1 and size 0.
   */
  protected constructor(parcel: Parcel) : super(parcel)
}
