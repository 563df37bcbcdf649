package brush.touch

/**
 * Receives raw touch events and converts them into [TouchEvent]s,
 * computing each event's delta time relative to the previous one.
 *
 * Register [TouchListener]s via [addTouchListener].
 */
class TouchEventDispatcher {
    /**
     * Held in a set, so registering the same listener twice is ignored and add returns false.
     */
    private val touchListeners: MutableSet<TouchListener> = mutableSetOf()
    private var lastEventTime = 0L

    fun addTouchListener(listener: TouchListener): Boolean =
        touchListeners.add(listener)

    /**
     * Converts and dispatches a touch event.
     *
     * @param type event kind
     * @param x horizontal coordinate
     * @param y vertical coordinate
     * @param timeMs event timestamp in milliseconds
     */
    fun postEvent(type: TouchAction, x: Float, y: Float, timeMs: Long) {
        // Down resets timing to a delta of 0. Other events measure from the previous event; for
        // example, Down at 1000 then Move at 1016 gives 16.
        val deltaTimeMs = when (type) {
            TouchAction.Down -> 0L
            else -> timeMs - lastEventTime
        }
        val event = TouchEvent(type, x, y, deltaTimeMs)
        dispatch(event)
        lastEventTime = timeMs
    }

    fun removeTouchListener(listener: TouchListener): Boolean =
        touchListeners.remove(listener)

    private fun dispatch(event: TouchEvent) =
        // Iterates over a copy, so listeners can be added or removed while dispatching.
        touchListeners.toList().forEach { it.onTouchEvent(event) }
}
