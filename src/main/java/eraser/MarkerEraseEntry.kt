/*
 * One erase step, with optional snapshots of mask and marker.
 */
package eraser

import android.graphics.Bitmap
import selrolin.StrokeTracker

class MarkerEraseEntry(
  val eraserPath: StrokeTracker,
  var eraserMaskCache: Bitmap? = null,
  var markerCache: Bitmap? = null,
)
