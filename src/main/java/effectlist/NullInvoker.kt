package effectlist

/**
 * Function object that ignores its argument and always returns null.
 */
object NullInvoker : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
