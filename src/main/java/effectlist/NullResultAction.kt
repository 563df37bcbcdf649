/*
 * Singleton function that ignores its argument and always returns null.
 */
package effectlist

object NullResultAction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
