/*
 * Callbacks for a motion's start, updates and end, with position and time delta.
 */
package motion

interface MotionListener {
    fun onEnd(x: Float, y: Float, deltaTimeMs: Long)
    fun onUpdate(x: Float, y: Float, deltaTimeMs: Long)
    fun onStart(x: Float, y: Float, deltaTimeMs: Long)
}
