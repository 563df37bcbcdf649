/*
 * Expandable child with no state whose display name comes from the checkableAll string resource.
 * It parcels as nothing, so writing and reading carry no data.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import strings.R.string as StringIds

class CheckableAllChild() : Parcelable, ExpandableChild {
    /**
     * Reads nothing from the Parcel, because writeToParcel writes nothing.
     */
    constructor(source: Parcel) : this()

    override fun getDisplayName(context: Context): String {
        return context.getString(StringIds.checkableAll)
    }

    override fun describeContents() = 0

    /**
     * Writes nothing because the class has no fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckableAllChild> = object : Parcelable.Creator<CheckableAllChild> {
            override fun createFromParcel(source: Parcel): CheckableAllChild = CheckableAllChild(source)
            override fun newArray(size: Int): Array<CheckableAllChild?> = arrayOfNulls(size)
        }
    }
}
