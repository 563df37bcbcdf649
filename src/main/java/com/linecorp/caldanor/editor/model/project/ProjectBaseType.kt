/*
 * Describes what an editor project starts from: nothing, one still image with an optional creation
 * source, a timed list of images, or a video with an optional time range. Each variant writes its
 * fields in a fixed order in writeToParcel. Its secondary Parcel constructor, called from its
 * CREATOR, reads them back in exactly that order, so changing one side without the other shifts
 * every later read.
 */
package com.linecorp.caldanor.editor.model.project

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.video.model.TimeRange
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import app.extension.readParcelable as readNullableParcelable
import app.extension.writeParcelable as writeNullableParcelable

sealed interface ProjectBaseType : KParcelable {
    data class Empty(
        val defaultSelectedTool: ToolType = ToolType.None
    ) : ProjectBaseType {

        /**
         * Reads the field written by writeToParcel below through ToolType.CREATOR. When the
         * aliased read gives null, the project falls back to ToolType.None, the same value as the
         * default.
         */
        constructor(parcel: Parcel) : this(
            parcel.readNullableParcelable(ToolType.CREATOR) ?: ToolType.None
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeNullableParcelable(defaultSelectedTool, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Empty> = object : Parcelable.Creator<Empty> {
                override fun createFromParcel(parcel: Parcel): Empty {
                    return Empty(parcel)
                }

                override fun newArray(size: Int): Array<Empty?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    sealed class Image : ProjectBaseType {

        data class SingleImage(
            val imageUri: Uri,
            val creationSource: StickerCreationSource?
        ) : Image() {

            /**
             * The Uri must be read before the source because writeToParcel writes it first. The
             * source is read with the class loader of StickerCreationSource and may come back
             * null, matching the nullable field.
             */
            constructor(parcel: Parcel) : this(
                imageUri = Uri.CREATOR.createFromParcel(parcel),
                creationSource = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    parcel.readParcelable(StickerCreationSource::class.java.classLoader)
                } else {
                    parcel.readParcelable(StickerCreationSource::class.java.classLoader, StickerCreationSource::class.java)
                }
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                imageUri.writeToParcel(dest, flags)
                // writeParcelable records the class name before the content and accepts null,
                // which is the layout the readParcelable calls in the constructor expect.
                dest.writeParcelable(creationSource, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SingleImage> = object : Parcelable.Creator<SingleImage> {
                    override fun createFromParcel(parcel: Parcel) = SingleImage(parcel)

                    override fun newArray(size: Int) = arrayOfNulls<SingleImage>(size)
                }
            }
        }

        data class PlayableImages(
            val imageUris: List<Uri>,
            val duration: Duration = 4.seconds
        ) : Image() {

            /**
             * The list is copied into a read-only List. Duration crosses the parcel as whole
             * milliseconds, so the default 4.seconds is written as 4000 and reads back as 4000 ms,
             * while any fraction of a millisecond is cut off.
             */
            constructor(parcel: Parcel) : this(
                imageUris = parcel.createTypedArrayList(Uri.CREATOR)!!.toList(),
                duration = parcel.readLong().milliseconds
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeTypedList(imageUris)
                dest.writeLong(duration.inWholeMilliseconds)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<PlayableImages> = object : Parcelable.Creator<PlayableImages> {
                    override fun createFromParcel(parcel: Parcel) = PlayableImages(parcel)

                    override fun newArray(size: Int) = arrayOfNulls<PlayableImages>(size)
                }
            }
        }
    }

    data class Video(
        val videoUri: Uri,
        val timeRange: TimeRange? = null
    ) : ProjectBaseType {

        /**
         * After the Uri, a leading int flags whether a TimeRange follows. writeToParcel writes 1
         * then the range, or 0 alone, and here any non-zero value counts as present.
         */
        constructor(parcel: Parcel) : this(
            Uri.CREATOR.createFromParcel(parcel),
            run {
                if (parcel.readInt() != 0) {
                    TimeRange.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
            }
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            videoUri.writeToParcel(dest, flags)
            timeRange?.let {
                dest.writeInt(1)
                it.writeToParcel(dest, flags)
            } ?: run {
                dest.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
                override fun createFromParcel(parcel: Parcel) = Video(parcel)

                override fun newArray(size: Int) = arrayOfNulls<Video>(size)
            }
        }
    }
}
