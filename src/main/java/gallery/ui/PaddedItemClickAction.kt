/*
 * Binds one media item to a selection callback, and each invoke reports that item.
 */
package gallery.ui

import app.mediapicker.MediaModels

internal class PaddedItemClickAction(
    private val onItemSelected: (MediaModels) -> Unit,
    private val item: MediaModels.MediaItem,
) : Function0<Unit> {
    override fun invoke() {
        onItemSelected(item)
    }
}
