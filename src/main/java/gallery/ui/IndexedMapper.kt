package gallery.ui

import app.mediapicker.MediaModels

/**
 * Maps a grid index to the mapper's value for the item at that index.
 */
class IndexedMapper(
    private val mapper: (MediaModels.MediaItem) -> Any?,
    private val items: List<MediaModels.MediaItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = mapper(items[index])
}
