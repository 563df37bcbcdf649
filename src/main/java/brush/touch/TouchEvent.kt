package brush.touch

/**
 * A single touch point passed to [TouchListener]s.
 *
 * @param type the touch action kind
 * @param x horizontal coordinate
 * @param y vertical coordinate
 * @param deltaTimeMs milliseconds since the last event
 */
data class TouchEvent(
    val type: TouchAction,
    val x: Float,
    val y: Float,
    val deltaTimeMs: Long,
)
