/*
 * Position callback; the controller passes isStartPosition true only after a seek completes.
 */
package videoplayer

fun interface PositionListener {

    fun onPositionChanged(currentPosition: Long, isStartPosition: Boolean)
}
