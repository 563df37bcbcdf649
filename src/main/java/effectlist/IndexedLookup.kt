/*
 * Turns a per-item function into an index-based one: each call returns lookup(items[index]).
 */
package effectlist

class IndexedLookup(private val lookup: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    fun lookupAt(index: Int): Any? {
        return lookup(items[index])
    }

    override fun invoke(index: Int): Any? {
        return lookupAt(index)
    }
}
