/*
 * Maps each list index to callback(items[index]). An index outside items throws.
 */
package caldanor.compose.ui

class ItemKeyMapper(private val callback: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    fun mapIndexToItem(index: Int): Any? {
        return callback.invoke(items[index])
    }

    override fun invoke(index: Int): Any? {
        return mapIndexToItem(index)
    }
}
