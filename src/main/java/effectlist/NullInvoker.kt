/*
 * A shared one-argument function that ignores its argument and always returns null.
 */
package effectlist

object NullInvoker : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
