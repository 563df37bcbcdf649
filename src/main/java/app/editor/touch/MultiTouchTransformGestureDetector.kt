/*
 * Turns pointer input into touch-mode and transform callbacks. Each gesture sums pan, zoom and
 * rotation until any of them moves further than the touch slop. From then on, the number of
 * pressed pointers picks single or multi touch, and each event's deltas are reported. The gesture
 * ends when all pointers lift or any change arrives already consumed.
 */
package app.editor.touch

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.PI
import kotlin.math.abs

internal suspend fun PointerInputScope.detectMultiTouchTransformGestures(
  listener: MultiTouchTransformListener,
  densityProvider: () -> Float,
) {
  awaitEachGesture {
    // A zero or negative density falls back to 1, so the slop division below never divides by zero
    // or flips sign.
    val density = densityProvider().takeIf { it > 0f } ?: 1f
    var rotation = 0f
    var zoom = 1f
    var pan = Offset.Zero
    val touchSlop = viewConfiguration.touchSlop / density
    var accumulatingTransform = false
    var currentTouchMode: TouchMode? = null

    // With requireUnconsumed set to false, a down that another handler already consumed still
    // starts the gesture.
    awaitFirstDown(requireUnconsumed = false)

    do {
      val event = awaitPointerEvent()
      // A consumed change in any pointer skips this event's processing and ends the loop below.
      val hasCanceledChange = event.changes.any { it.isConsumed }
      val hasPressedPointers = event.changes.any { it.pressed }

      if (!hasCanceledChange) {
        val panChange = event.calculatePan()
        val rotationChange = event.calculateRotation()
        val zoomChange = event.calculateZoom()

        // The totals only grow until the slop is passed; after that, accumulatingTransform stays
        // true for the rest of the gesture.
        if (!accumulatingTransform) {
          zoom *= zoomChange
          rotation += rotationChange
          pan += panChange

          val centroidSize = event.calculateCentroidSize(useCurrent = false)
          // Zoom and rotation become distances at the centroid radius: a total zoom of 1.1 with a
          // centroid size of 100 gives 10, and 5 degrees gives about 8.7.
          val zoomMotion = abs(1 - zoom) * centroidSize
          val rotationMotion = abs(rotation.toRadians() * centroidSize)
          val panMotion = pan.getDistance()

          if (zoomMotion > touchSlop || rotationMotion > touchSlop || panMotion > touchSlop) {
            accumulatingTransform = true
          }
        }

        // Switches between single and multi touch once the gesture has passed the touch slop
        val activeMode = if (accumulatingTransform) {
          val pressedPointers = event.countPressedPointers()
          val nextTouchMode =
            when {
              pressedPointers >= 2 -> {
                // takeIf yields null when this mode is already active, so begin is not sent twice
                // in a row.
                TouchMode.MULTI_TOUCH.takeIf { currentTouchMode != TouchMode.MULTI_TOUCH }
              }

              pressedPointers == 1 -> {
                TouchMode.SINGLE_TOUCH.takeIf { currentTouchMode != TouchMode.SINGLE_TOUCH }
              }

              else -> null
            }

          // The old mode ends before the new one begins, and both flags are true only when a mode
          // was already active.
          nextTouchMode?.let { touchMode ->
            if (currentTouchMode != null) {
              listener.onTouchModeEnded(currentTouchMode, true)
            }
            listener.onTouchModeBegan(
              touchMode,
              event.calculateCentroid(useCurrent = false),
              currentTouchMode != null,
            )
          }

          // With no switch, the existing mode carries on, including when no pointer is pressed.
          nextTouchMode ?: currentTouchMode
        } else {
          currentTouchMode
        }

        if (accumulatingTransform && activeMode != null) {
          // Events that move nothing, such as a steady hold, send no transform.
          if (rotationChange != 0f || zoomChange != 1f || panChange != Offset.Zero) {
            listener.onTransform(
              touchMode = activeMode,
              centroid = event.calculateCentroid(useCurrent = false),
              pan = panChange,
              zoom = zoomChange,
              rotation = rotationChange,
            )
          }
          // Only moved changes are consumed, and only past the slop, so smaller motions stay
          // unconsumed for other handlers.
          event.changes.forEach {
            if (it.positionChanged()) {
              it.consume()
            }
          }
        }

        currentTouchMode = activeMode
      }

      // Releasing every pointer or a consumed change ends the active mode with false, since no
      // other mode follows.
      if ((hasCanceledChange || !hasPressedPointers) && currentTouchMode != null) {
        listener.onTouchModeEnded(currentTouchMode, false)
      }
    } while (!hasCanceledChange && hasPressedPointers)
  }
}

private fun PointerEvent.countPressedPointers(): Int {
  return changes.count { it.pressed }
}

private fun Float.toRadians(): Float {
  return this * (PI / 180f).toFloat()
}
