/*
 * Wraps a SellableArea as an expandable multi-check group whose children are one CheckableAllChild
 * followed by the area's countries. writeToParcel stores only the SellableArea, and the Parcel
 * constructor rebuilds the group from it, so isExpanded is not carried across parceling.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.ui.widget.ExpandableRecyclerView.model.MultiCheckExpandableGroup

class ExpandableSellableArea(val sellableArea: SellableArea) : MultiCheckExpandableGroup(
    sellableArea.name,
    listOf(CheckableAllChild())
        .plus(sellableArea.countryList)
) {

    var isExpanded: Boolean = false

    /**
     * Throws IllegalArgumentException when the parcel holds a null SellableArea.
     */
    protected constructor(`in`: Parcel) : this(`in`.readParcelable(SellableArea::class.java.classLoader)
        ?: throw IllegalArgumentException("Required value was null."))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Position of the first CheckableAllChild, or null if there is none; as constructed, the entry
     * sits at index 0.
     */
    val checkableAllChildIndex: Int?
        get() = items
            .mapIndexed { index, item -> index to item }
            .filter { it.second is CheckableAllChild }
            .map { it.first }
            .firstOrNull()

    val allCountries: List<Parcelable>
        get() = items.filterIsInstance(SellableCountry::class.java)

    /**
     * Indexes are kept because selectedChildren counts every item, including the check-all entry,
     * so country positions start at 1; the check-all entry is dropped even when checked.
     */
    val selectedCountries: List<Parcelable>
        get() = items.mapIndexed { index, parcelable -> index to parcelable }
            .filter { it.second is SellableCountry && selectedChildren.get(it.first) }
            .map { it.second }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sellableArea, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpandableSellableArea> =
            object : Parcelable.Creator<ExpandableSellableArea> {
                override fun createFromParcel(source: Parcel): ExpandableSellableArea {
                    return ExpandableSellableArea(source)
                }

                override fun newArray(size: Int): Array<ExpandableSellableArea?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
