/*
 * Callbacks for a touch mode beginning, transforming and ending, which the gesture detector sends
 * in that order for each mode.
 */
package app.editor.touch

import androidx.compose.ui.geometry.Offset

interface MultiTouchTransformListener {
  fun onTouchModeBegan(
    touchMode: TouchMode,
    centroid: Offset,
    isBeginAfterOtherTouchMode: Boolean,
  )

  fun onTransform(
    touchMode: TouchMode,
    centroid: Offset,
    pan: Offset,
    zoom: Float,
    rotation: Float,
  )

  fun onTouchModeEnded(
    touchMode: TouchMode,
    isEndBeforeOtherTouchMode: Boolean,
  )
}
