/*
 * Single shared function that ignores its argument and returns null.
 */
package gallery.ui

object NullConsumer : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
