package editor.frames

import android.net.Uri

/**
 * Content-type lookup for the frame list items.
 *
 * Reads the item at a positional index and reports no content type for it.
 */
class ListItemLookup(private val list: List<Uri>): (Int) -> Any? {

    /**
     * @param index Zero-based position within [list].
     * @return Always `null`.
     */
    fun itemAt(index: Int): Any? {
        // An index outside list throws IndexOutOfBoundsException before null is returned.
        list[index]
        return null
    }

    override fun invoke(index: Int) = itemAt(index)
}
