/*
 * Holds a span of media time in microseconds, checked on construction to start at zero or later
 * and not to end before it starts. It is written to a Parcel as two longs, start then end, and the
 * Parcel constructor reads them back in that same order, so an invalid pair read from a Parcel
 * throws as well.
 */
package com.linecorp.caldanor.video.model

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds

class TimeRange(
    val startTimeUs: Long,
    val endTimeUs: Long
) : KParcelable {

    /**
     * Cannot be negative on any instance that exists, since init rejects start greater than end; a
     * range of 1000 to 3500 gives 2500.
     */
    val durationUs = endTimeUs - startTimeUs

    val duration: Duration = durationUs.microseconds

    init {
        if (startTimeUs < 0) throw IllegalArgumentException("startTimeUs must be at least 0(us)")
        if (startTimeUs > endTimeUs) throw IllegalArgumentException("startTimeUs must be less than or equal endTimeUs")
    }

    constructor(parcel: Parcel) : this(
        startTimeUs = parcel.readLong(),
        endTimeUs = parcel.readLong()
    ) {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTimeUs)
        dest.writeLong(endTimeUs)
    }

    /**
     * Uses the same two fields that equals compares, so equal ranges hash alike.
     */
    override fun hashCode() = 31 * startTimeUs.hashCode() + endTimeUs.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeRange) return false
        if (startTimeUs != other.startTimeUs) return false
        return endTimeUs == other.endTimeUs
    }

    override fun toString(): String {
        return "TimeRange(startTimeUs=$startTimeUs, endTimeUs=$endTimeUs)"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TimeRange> = object : Parcelable.Creator<TimeRange> {
            override fun createFromParcel(source: Parcel): TimeRange = TimeRange(source)

            override fun newArray(size: Int): Array<TimeRange?> = arrayOfNulls(size)
        }
    }
}
