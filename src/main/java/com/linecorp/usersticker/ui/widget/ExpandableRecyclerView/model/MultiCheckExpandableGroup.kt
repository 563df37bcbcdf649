/*
 * Models an expandable group whose children can each be checked or unchecked on their own, so any
 * number can be checked at once. The checked state lives in the parent CheckedExpandableGroup, and
 * this class only maps a click onto that parent's check and uncheck calls. It is parcelled
 * entirely by the parent.
 */
package com.linecorp.usersticker.ui.widget.ExpandableRecyclerView.model

import android.os.Parcel
import android.os.Parcelable

open class MultiCheckExpandableGroup : CheckedExpandableGroup {
    constructor(title: String, items: List<Parcelable?>) : super(title, items) {}
    protected constructor(source: Parcel) : super(source) {}

    /**
     * The click's new state is applied to that one child only, so the other children keep whatever
     * state they had.
     */
    override fun onChildClicked(childIndex: Int, checked: Boolean) {
        if (checked) {
            checkChild(childIndex)
        } else {
            unCheckChild(childIndex)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The class adds no fields, so the parent owns both what is written here and what the Parcel
     * constructor reads back, in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    companion object {
        /**
         * The field is exposed as a static CREATOR, which Android needs to rebuild the group from
         * a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MultiCheckExpandableGroup?> =
            object : Parcelable.Creator<MultiCheckExpandableGroup?> {
                override fun createFromParcel(source: Parcel): MultiCheckExpandableGroup? {
                    return MultiCheckExpandableGroup(source)
                }

                override fun newArray(size: Int): Array<MultiCheckExpandableGroup?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
