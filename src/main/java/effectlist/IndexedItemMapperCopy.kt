/*
 * Applies mapper to the item at the given index, like IndexedItemMapper.
 */
package effectlist

class IndexedItemMapperCopy<T : Any>(private val mapper: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = mapper(items[index])
}
