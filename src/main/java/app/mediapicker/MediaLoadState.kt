/*
 * Models the three states of the picker's media list, and each one exposes a snapshot list that
 * Compose can observe. Loading shows the given actions followed by a fixed run of placeholders.
 * NoPermission shows only the actions. Loaded wraps the list it is given and derives its first
 * bucket and a no-local-media flag through derivedStateOf, so readers update only when those
 * results change.
 */
package app.mediapicker

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

sealed interface MediaLoadState {
    data class Loading(
        val mediaActions: List<MediaListItem.MediaAction>,
    ) : MediaLoadState {
        /**
         * Built once per instance, with the actions first and the placeholders after them; 2
         * actions give 7 entries. Because it is declared in the body, it takes no part in equals.
         */
        val mediaSources: SnapshotStateList<MediaListItem> =
            (
                mediaActions +
                    List(PLACEHOLDER_COUNT) {
                        MediaListItem.PlaceholderAction
                    }
            ).toMutableStateList()

        companion object {
            private const val PLACEHOLDER_COUNT = 5
        }
    }

    data class Loaded(
        val mediaSources: SnapshotStateList<MediaListItem>,
        val noLocalMediaItemState: State<Boolean>,
        val isPartialPermission: Boolean,
    ) : MediaLoadState {
        val noLocalMediaItem by noLocalMediaItemState
        private val firstBucketState =
            derivedStateOf {
                // Scans from the start, so this is the earliest bucket in list order, or null when
                // there is none.
                mediaSources
                    .firstOrNull { it is MediaListItem.MediaBucket } as? MediaListItem.MediaBucket
            }

        val firstBucket by firstBucketState
        private val hasNoLocalMediaState =
            derivedStateOf {
                // True only when permission is partial and the observed state reports no local
                // item; reading the state inside this block is what makes the derived value track
                // it.
                isPartialPermission && noLocalMediaItem
            }
        val hasNoLocalMedia by hasNoLocalMediaState
    }

    data class NoPermission(
        val mediaActions: List<MediaListItem.MediaAction>,
    ) : MediaLoadState {
        val mediaSources: SnapshotStateList<MediaListItem> = mediaActions.toMutableStateList()
    }
}
