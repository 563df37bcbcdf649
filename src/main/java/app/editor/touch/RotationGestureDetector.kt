/*
 * Tracks the angle of the line from pointer 0 to pointer 1 across MotionEvents and reports its
 * change in degrees on each move. The first event with two pointers only starts the rotation and
 * records the angle. Any event with fewer pointers ends the rotation, and the listener's return
 * values are ignored.
 */
package app.editor.touch

import android.view.MotionEvent
import kotlin.math.atan2

/**
 * Detector for rotation gestures.
 */
class RotationGestureDetector(
    private val listener: RotationListener?
) {

    interface RotationListener {

        fun onRotationStart(): Boolean

        fun onRotate(angle: Double): Boolean

        fun onRotationEnd(): Boolean
    }

    private var previousAngle = 0.0
    private var isRotating = false

    fun onTouchEvent(event: MotionEvent): Boolean {
        // Need at least 2 pointers for rotation
        if (event.pointerCount < 2) {
            if (isRotating) {
                isRotating = false
                listener?.onRotationEnd()
            }
            return false
        }

        // Calculate angle between two fingers
        if (!isRotating) {
            isRotating = true
            listener?.onRotationStart()
            previousAngle = calculateAngle(event)
            // Returning false reports the starting event as not handled.
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val currentAngle = calculateAngle(event)
                var deltaAngle = Math.toDegrees(previousAngle - currentAngle)
                // Wrapping keeps the delta between -180 and 180: going from 170 to -170 degrees
                // gives 340, which is reported as -20.
                if (deltaAngle > 180.0) deltaAngle -= 360.0
                if (deltaAngle < -180.0) deltaAngle += 360.0

                listener?.onRotate(deltaAngle)

                previousAngle = currentAngle
                return true
            }
        }

        return true
    }

    private fun calculateAngle(event: MotionEvent): Double {
        if (event.pointerCount < 2) return 0.0

        val dx = event.getX(1) - event.getX(0)
        val dy = event.getY(1) - event.getY(0)

        return atan2(dy.toDouble(), dx.toDouble())
    }
}
