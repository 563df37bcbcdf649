/*
 * Holds the picker's data models under one sealed root: media items and grid layouts. Media items
 * share an id, a content URI, bucket fields and a creation time. Videos also carry a duration,
 * which they format as minutes and seconds. Each grid-span object returns resource ids, a string
 * id for its span count and a drawable id for its spacing, so those Int values are ids and not
 * counts or sizes.
 */
package app.mediapicker

import android.net.Uri
import com.linecorp.caldanor.gallery.R
import kotlin.time.Duration

sealed interface MediaModels {
    sealed interface MediaItem : MediaModels {
        val id: Long
        val contentUri: Uri
        val bucketId: Long
        val bucketDisplayName: String
        val createdTimestamp: Long

        /**
         * The constructor is internal, and this annotation gives the generated copy the same
         * visibility, so images can only be built or copied inside the module.
         */
        @ConsistentCopyVisibility
        data class ImageItem internal constructor(
            override val id: Long,
            override val contentUri: Uri,
            val height: Int,
            val width: Int,
            override val bucketId: Long,
            override val bucketDisplayName: String,
            override val createdTimestamp: Long,
        ) : MediaItem

        data class VideoItem internal constructor(
            override val id: Long,
            override val contentUri: Uri,
            val height: Int,
            val width: Int,
            override val bucketId: Long,
            override val bucketDisplayName: String,
            override val createdTimestamp: Long,
            val duration: Duration,
        ) : MediaItem {
            val formattedDuration: String
                get() {
                    // Any fraction is dropped: 125.9 s becomes 125, which gives minutes 2 and
                    // seconds 5 and prints as 02:05.
                    val totalSeconds = duration.inWholeSeconds
                    // Minutes are not wrapped into hours, so 3725 s prints as 62:05, and %02d pads
                    // to at least two digits but never cuts, so 6000 s prints as 100:00.
                    val minutes = totalSeconds / 60
                    val seconds = totalSeconds % 60
                    return String.format("%02d:%02d", minutes, seconds)
                }
        }
    }

    sealed interface GridSpan : MediaModels {
        val spanCount: Int
        val spacing: Int

        object CompactGridSpan : GridSpan {
            override val spanCount: Int
                get() = SPAN_COUNT_RES
            override val spacing: Int
                get() = SPACING_RES

            /**
             * A string resource id; spanCount returns this id itself, not a number of columns.
             */
            private val SPAN_COUNT_RES = R.string.compact_grid_span_count

            /**
             * A drawable resource id, which spacing returns unchanged.
             */
            private val SPACING_RES = R.drawable.compact_grid_spacing
        }

        object MediumGridSpan : GridSpan {
            override val spanCount: Int
                get() = SPAN_COUNT_RES
            override val spacing: Int
                get() = SPACING_RES

            /**
             * Same pattern as the compact span, with medium-specific resources.
             */
            private val SPAN_COUNT_RES = R.string.medium_grid_span_count

            private val SPACING_RES = R.drawable.medium_grid_spacing
        }

        object LargeGridSpan : GridSpan {
            override val spanCount: Int
                get() = SPAN_COUNT_RES
            override val spacing: Int
                get() = SPACING_RES

            /**
             * Same pattern, with large-specific resources.
             */
            private val SPAN_COUNT_RES = R.string.large_grid_span_count

            private val SPACING_RES = R.drawable.large_grid_spacing
        }

        object WideGridSpan : GridSpan {
            override val spanCount: Int
                get() = SPAN_COUNT_RES
            override val spacing: Int
                get() = SPACING_RES

            /**
             * Same pattern, with wide-specific resources.
             */
            private val SPAN_COUNT_RES = R.string.wide_grid_span_count

            private val SPACING_RES = R.drawable.wide_grid_spacing
        }
    }
}
