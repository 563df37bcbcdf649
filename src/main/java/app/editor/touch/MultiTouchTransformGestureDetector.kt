package app.editor.touch

import a4.j0_2
import a4.o_2
import a4.p
import n3.f_2
import p1.c2_2
import p1.n0_2
import p1.w1_2
import kotlin.math.PI
import kotlin.math.abs

/**
 * Zoom is a factor where 1 means unchanged, and rotation is in degrees. Callbacks fire only once
 * total motion passes the touch slop.
 */
internal suspend fun j0_2.detectMultiTouchTransformGestures(
  listener: MultiTouchTransformListener,
  densityProvider: () -> Float,
) {
  n0_2.e(this) {
    // A density of zero or less falls back to 1, so the touch slop below never divides by zero.
    val density = densityProvider().takeIf { it > 0f } ?: 1f
    var rotation = 0f
    var zoom = 1f
    var pan = f_2.b.c()
    val touchSlop = viewConfiguration.g() / density
    var accumulatingTransform = false
    var currentTouchMode: TouchMode? = null

    w1_2.f(this, false)

    do {
      val event = r1()
      val hasCanceledChange = event.c().any { it.p() }
      val hasPressedPointers = event.c().any { it.i() }

      if (!hasCanceledChange) {
        val panChange = c2_2.d(event)
        val rotationChange = c2_2.e(event)
        val zoomChange = c2_2.f(event)

        if (!accumulatingTransform) {
          zoom *= zoomChange
          rotation += rotationChange
          pan = pan.q(panChange)

          val centroidSize = c2_2.c(event, false)
          // Turns the relative zoom into a distance: a zoom of 1.1 at centroid size 100 gives 10.
          val zoomMotion = abs(1 - zoom) * centroidSize
          // Turns the angle into arc length: 10 degrees at size 100 gives about 17.45.
          val rotationMotion = abs(rotation.toRadians() * centroidSize)
          val panMotion = pan.k()

          // Once set, this flag is never cleared for the gesture, and the totals stop being
          // updated.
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
                // Null unless the mode changes, so the begin and end callbacks fire only on a
                // switch.
                TouchMode.MULTI_TOUCH.takeIf { currentTouchMode != TouchMode.MULTI_TOUCH }
              }

              pressedPointers == 1 -> {
                TouchMode.SINGLE_TOUCH.takeIf { currentTouchMode != TouchMode.SINGLE_TOUCH }
              }

              else -> null
            }

          nextTouchMode?.let { touchMode ->
            if (currentTouchMode != null) {
              listener.onTouchModeEnded(currentTouchMode, true)
            }
            listener.onTouchModeBegan(
              touchMode,
              c2_2.b(event, false),
              currentTouchMode != null,
            )
          }

          // With no pressed pointers, the previous mode stays active.
          nextTouchMode ?: currentTouchMode
        } else {
          currentTouchMode
        }

        if (accumulatingTransform && activeMode != null) {
          // Skips events that carry no change.
          if (rotationChange != 0f || zoomChange != 1f || panChange != f_2.b.c()) {
            listener.onTransform(
              touchMode = activeMode,
              centroid = c2_2.b(event, false),
              pan = panChange,
              zoom = zoomChange,
              rotation = rotationChange,
            )
          }
          event.c().forEach {
            if (p.j(it)) {
              it.a()
            }
          }
        }

        currentTouchMode = activeMode
      }

      // Releasing every pointer ends the active mode with false, since no other mode follows.
      if (!hasPressedPointers && currentTouchMode != null) {
        listener.onTouchModeEnded(currentTouchMode, false)
      }
    } while (!hasCanceledChange && hasPressedPointers)
  }
}

private fun o_2.countPressedPointers(): Int {
  return c().count { it.i() }
}

private fun Float.toRadians(): Float {
  // 180 degrees becomes pi.
  return this * (PI / 180f).toFloat()
}
