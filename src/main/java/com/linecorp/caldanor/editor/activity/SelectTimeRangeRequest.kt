/*
 * Carries a nullable video Uri and a nullable starting TimeRange through a Parcel. The secondary
 * constructor reads the two fields back in the same order that writeToParcel writes them. CREATOR
 * hands each incoming Parcel to that constructor.
 */
package com.linecorp.caldanor.editor.activity

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import com.linecorp.caldanor.video.model.TimeRange

/**
 * Parcelable request holding a video and the time range to start selecting from.
 */
data class SelectTimeRangeRequest(
        /**
         * Source video uri.
         */
        val videoUri: Uri?,
        /**
         * Initial time range.
         */
        val initialTimeRange: TimeRange?,
) : KParcelable {
    // readParcelable(ClassLoader, Class) is only available from API 33.
    constructor(parcel: Parcel) : this(
            if (Build.VERSION.SDK_INT < 33) {
                // Both branches read the Uri first because writeToParcel writes it first; only the
                // overload differs by API level.
                parcel.readParcelable<Uri>(Uri::class.java.classLoader)
            } else {
                parcel.readParcelable(Uri::class.java.classLoader, Uri::class.java)
            },
            if (Build.VERSION.SDK_INT < 33) {
                parcel.readParcelable<TimeRange>(TimeRange::class.java.classLoader)
            } else {
                parcel.readParcelable(TimeRange::class.java.classLoader, TimeRange::class.java)
            }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Uri must be written before the time range, since swapping either side would make the
        // constructor read the wrong type. A null field is written as null and read back as null.
        dest.writeParcelable(videoUri, flags)
        dest.writeParcelable(initialTimeRange, flags)
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    companion object {

        /**
         * Parcelable Creator object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SelectTimeRangeRequest> = object :
                Parcelable.Creator<SelectTimeRangeRequest> {

            override fun createFromParcel(source: Parcel) = SelectTimeRangeRequest(source)

            override fun newArray(size: Int) = arrayOfNulls<SelectTimeRangeRequest>(size)
        }
    }
}
