/*
 * Describes the two kinds of source a project can start from: a single video with an optional time
 * range, or a list of image URIs with a duration that defaults to four seconds. Each variant
 * writes itself to a Parcel and rebuilds itself through its CREATOR. Each CREATOR must read fields
 * in exactly the order writeToParcel wrote them, because Parcel data carries no field names.
 */
package com.linecorp.caldanor.editor.project

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import com.linecorp.caldanor.video.model.TimeRange
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

sealed interface ProjectBaseType : KParcelable {

    data class Video(
        val videoUri: Uri,
        val timeRange: TimeRange? = null,
    ) : ProjectBaseType {

        override fun describeContents(): Int = 0

        /**
         * Writes the URI first, then either 1 followed by the range, or 0 alone, so the reader can
         * tell whether a range follows.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            videoUri.writeToParcel(dest, flags)
            // Presence flag for the optional time range
            timeRange?.let {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            } ?: dest.writeInt(0)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
                override fun createFromParcel(source: Parcel): Video {
                    val imageUri = Uri.CREATOR.createFromParcel(source)
                    // A nonzero flag means a TimeRange follows; zero leaves timeRange at its null
                    // default.
                    return if (source.readInt() != 0) {
                        val timeRange = TimeRange.CREATOR.createFromParcel(source)
                        Video(imageUri, timeRange)
                    } else {
                        Video(imageUri)
                    }
                }

                override fun newArray(size: Int): Array<Video?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Images(
        val imageUris: List<Uri>,
        val duration: Duration = 4.seconds
    ) : ProjectBaseType {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(imageUris)
            // Stores the duration as whole milliseconds, so any sub-millisecond part is lost; the
            // default 4 seconds is written as 4000.
            dest.writeLong(duration.inWholeMilliseconds)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Images> = object : Parcelable.Creator<Images> {
                override fun createFromParcel(source: Parcel): Images {
                    // The !! throws if the parcel held a null list, and toList gives a read-only
                    // copy.
                    val imageUris = source.createTypedArrayList(Uri.CREATOR)!!.toList()
                    val duration = source.readLong().milliseconds
                    return Images(imageUris, duration)
                }

                override fun newArray(size: Int): Array<Images?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
