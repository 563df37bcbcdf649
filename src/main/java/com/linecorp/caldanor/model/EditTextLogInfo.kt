/*
 * Holds the screen and category names used for analytics and turns them into events. The view
 * event uses only screenName, while the click event adds the given target name and categoryName.
 * It implements Parcelable by hand: writeToParcel writes screenName and then categoryName, and
 * Creator reads them back in that order.
 */
package com.linecorp.caldanor.model

import analytics2.AnalyticsEvent
import analytics2.CategoryValue
import analytics2.StringValue
import analytics2.TargetParam2
import android.os.Parcel
import android.os.Parcelable

data class EditTextLogInfo(
    val screenName: String,
    val categoryName: String,
) : Parcelable {
    fun toUTSViewEvent(): AnalyticsEvent {
        return AnalyticsEvent.View(screenName = StringValue(value = screenName))
    }

    fun toUTSClickEvent(
        targetName: String
    ): AnalyticsEvent {
        return AnalyticsEvent.Click(
            target = TargetParam2(targetName),
            category = CategoryValue(value = categoryName),
            screenName = StringValue(value = screenName),
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(screenName)
        writeString(categoryName)
    }

    class Creator : Parcelable.Creator<EditTextLogInfo> {
        override fun createFromParcel(parcel: Parcel): EditTextLogInfo {
            // The two readString calls must follow the write order, and the !! assertions throw if
            // either value came back null.
            return parcel.run { EditTextLogInfo(readString()!!, readString()!!) }
        }

        override fun newArray(size: Int): Array<EditTextLogInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditTextLogInfo> = Creator()
    }
}
