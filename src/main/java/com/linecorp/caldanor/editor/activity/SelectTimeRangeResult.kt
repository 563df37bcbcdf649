/*
 * Carries the single nullable TimeRange picked by the user back through a Parcel. writeToParcel
 * writes that one value and the Parcel constructor reads it back. CREATOR routes createFromParcel
 * to that constructor, so the write and read sides must change together if fields are added.
 */
package com.linecorp.caldanor.editor.activity

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import com.linecorp.caldanor.video.model.TimeRange

/**
 * Parcelable result holding the selected time range.
 */
data class SelectTimeRangeResult(
        /**
         * The selected time range.
         */
        val selectedTimeRange: TimeRange?
) : KParcelable {

    // readParcelable(ClassLoader, Class) is only available from API 33.
    constructor(parcel: Parcel) : this(
            selectedTimeRange = if (Build.VERSION.SDK_INT < 33) {
                parcel.readParcelable<TimeRange>(TimeRange::class.java.classLoader)
            } else {
                // On API 33 and above, the expected class is passed as well, so the read is
                // checked against TimeRange.
                parcel.readParcelable(TimeRange::class.java.classLoader, TimeRange::class.java)
            }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null range is written as a null entry, so the constructor restores it as null.
        dest.writeParcelable(selectedTimeRange, flags)
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    companion object {

        /**
         * Parcelable Creator object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SelectTimeRangeResult> = object :
                Parcelable.Creator<SelectTimeRangeResult> {

            override fun createFromParcel(source: Parcel) = SelectTimeRangeResult(source)

            override fun newArray(size: Int) = arrayOfNulls<SelectTimeRangeResult>(size)
        }
    }
}
