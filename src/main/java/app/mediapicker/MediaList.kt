/*
 * Reports whether a snapshot list of picker items holds at least one media bucket.
 */
package app.mediapicker

import androidx.compose.runtime.snapshots.SnapshotStateList

fun SnapshotStateList<MediaListItem>.containsBucket(): Boolean {
    return this.any { it is MediaListItem.MediaBucket }
}
