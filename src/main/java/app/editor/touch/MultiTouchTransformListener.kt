package app.editor.touch

import androidx.compose.ui.geometry.Offset as f_2

/**
 * Callbacks from detectMultiTouchTransformGestures.
 */
interface MultiTouchTransformListener {
  fun onTouchModeBegan(
    touchMode: TouchMode,
    centroid: f_2,
    isBeginAfterOtherTouchMode: Boolean,
  )

  /**
   * pan, zoom and rotation are changes for this event, not totals.
   */
  fun onTransform(
    touchMode: TouchMode,
    centroid: f_2,
    pan: f_2,
    zoom: Float,
    rotation: Float,
  )

  fun onTouchModeEnded(
    touchMode: TouchMode,
    isEndBeforeOtherTouchMode: Boolean,
  )
}
