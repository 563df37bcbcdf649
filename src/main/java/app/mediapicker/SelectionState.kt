/*
 * Tracks what is selected: items picked in this session, an optional bucket, and URIs that were
 * selected beforehand. Numbering puts the pre-selected URIs first and the new items after them,
 * and the item limit counts both groups together.
 */
package app.mediapicker

import android.net.Uri
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import app.mediapicker.MediaListItem.MediaBucket
import app.mediapicker.MediaModels.MediaItem

class SelectionState(
    val selectedMediaItems: PersistentList<MediaItem> = persistentListOf(),
    val selectedMediaBucket: MediaBucket? = null,
    val preSelectedMediaItems: PersistentList<Uri> = persistentListOf(),
) {
    val hasNoSelection get() = selectedMediaItems.isEmpty() && preSelectedMediaItems.isEmpty()

    /**
     * Example: with 2 pre-selected URIs, the new item at index 0 is numbered 3. A URI match wins
     * over an id match, and null means the item is not selected.
     */
    fun getSelectionNumber(item: MediaItem): Int? {
        val newItemIndex = selectedMediaItems.indexOfFirst { it.id == item.id }
        val currentItemIndex = preSelectedMediaItems.indexOfFirst { it == item.contentUri }
        return when {
            currentItemIndex >= 0 -> currentItemIndex + 1
            newItemIndex >= 0 -> newItemIndex + preSelectedMediaItems.size + 1
            else -> null
        }
    }

    fun canSelect(item: MediaItem, isReplacingImage: Boolean, maxItemCount: Int): Boolean {
        // With maxItemCount 10 and 3 pre-selected URIs, 7 new items fit. An item that is already
        // selected still returns true at the limit, and any other item falls back to
        // isReplacingImage.
        val maxNewItemCount = maxItemCount - preSelectedMediaItems.size
        val isAlreadyPreSelected = preSelectedMediaItems.any { it == item.contentUri }

        return with(selectedMediaItems.size) {
            when {
                // A pre-selected item can never be picked again, not even when replacing.
                isAlreadyPreSelected -> false
                this < maxNewItemCount || selectedMediaItems.any { it.id == item.id } -> true
                else -> isReplacingImage
            }
        }
    }
}
