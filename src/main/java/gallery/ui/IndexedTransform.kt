/*
 * Turns a per-item transform into a lookup by index; an index outside items throws.
 */
package gallery.ui

import app.mediapicker.MediaModels

class IndexedTransform(
    private val transform: (MediaModels.MediaItem) -> Any?,
    private val items: List<MediaModels.MediaItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = transform(items[index])
}
