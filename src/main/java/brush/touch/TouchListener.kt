/*
 * Callback that TouchEventDispatcher invokes with each converted TouchEvent.
 */
package brush.touch

fun interface TouchListener {
    fun onTouchEvent(event: TouchEvent)
}
