/*
 * Models an expandable group in which at most one child stays checked. A checked click first
 * clears every child through the parent's uncheck call, then checks the clicked one. An unchecking
 * click changes nothing. Its only constructor reads from a Parcel, so new instances come from
 * CREATOR or from subclasses.
 */
package com.linecorp.usersticker.ui.widget.ExpandableRecyclerView.model

import android.os.Parcel
import android.os.Parcelable

open class SingleCheckExpandableGroup : CheckedExpandableGroup {
    protected constructor(source: Parcel) : super(source) {}

    /**
     * A click with checked false has no branch, so clicking the checked child never leaves the
     * group with nothing checked.
     */
    override fun onChildClicked(childIndex: Int, checked: Boolean) {
        if (checked) {
            // Only one child stays checked: clear all others first.
            for (index in 0 until itemCount) {
                unCheckChild(index)
            }
            // This runs after the loop, which also cleared this index, so the clicked child ends
            // up as the only checked one.
            checkChild(childIndex)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleCheckExpandableGroup?> =
            object : Parcelable.Creator<SingleCheckExpandableGroup?> {
                // This restores the group through the protected constructor, so the parent reads
                // back what writeToParcel wrote.
                override fun createFromParcel(source: Parcel): SingleCheckExpandableGroup? {
                    return SingleCheckExpandableGroup(source)
                }

                override fun newArray(size: Int): Array<SingleCheckExpandableGroup?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
