/*
 * Maps a list index to mapper's result for the item at that index.
 */
package effectlist

class IndexedItemMapper<T : Any>(private val mapper: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = mapper(items[index])
}
