/*
 * A single shared function that ignores its argument and always returns null.
 */
package gallery.ui

object UnitConsumer : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
