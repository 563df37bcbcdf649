/*
 * Same as NullResultAction: discards any argument and returns null.
 */
package effectlist

object NullResultLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
