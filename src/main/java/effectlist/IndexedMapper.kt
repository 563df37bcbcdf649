/*
 * Maps an index to mapper(items[index]), so a per-item function can serve index-based callers, and
 * a bad index throws.
 */
package effectlist

class IndexedMapper(val mapper: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {

    fun mapAt(index: Int): Any? {
        return mapper(items[index])
    }

    override fun invoke(index: Int): Any? {
        return mapAt(index)
    }
}
