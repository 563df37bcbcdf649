/*
 * Undo history for the eraser mask alone, using the same replay scheme as the marker history. Undo
 * resets the mask and reapplies entries from the newest snapshot, caching a fresh snapshot once
 * more than maxSteps strokes must be replayed. Redo reapplies just the restored entry on top of
 * the current mask.
 */
package eraser

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF
import selrolin.EraserMode
import selrolin.MaskRenderer
import selrolin.StrokeTracker
import selrolin.identityMatrix

class MaskEraserHistory(
  private var eraserMask: MaskRenderer
) : EraserHistory<MaskEraseEntry>() {
  override fun clearHistory(clearMask: Boolean) {
    if (clearMask) {
      eraserMask.drawOverlay()
    }
    undoStack.clear()
    redoStack.clear()
    computeHash(eraserMask.maskBitmapCopy).copyBytes(currentHash)
    subject.onNext(this)
  }

  override fun addStep(eraserPath: StrokeTracker) {
    undoStack.addLast(MaskEraseEntry(eraserMask, eraserPath))
    redoStack.clear()
  }

  fun undo() {
    val currentFrame = undoStack.removeLast()

    // Dropping the snapshot means redo reapplies this entry by drawing its stroke.
    if (currentFrame.eraserPath != EMPTY_PATH) {
      currentFrame.eraserMaskCache?.recycle()
      currentFrame.eraserMaskCache = null
    }

    redoStack.addLast(currentFrame)

    eraserMask.drawOverlay()
    var currentCache: List<MaskEraseEntry> = undoStack

    // Replay starting from the most recent cached snapshot
    var index = currentCache.lastIndex
    while (index > -1) {
      if (currentCache[index].eraserMaskCache != null) {
        currentCache = currentCache.drop(index)
        break
      }
      index--
    }

    // This is counted as in the marker history: 10 strokes after a snapshot replay without
    // caching, while 11 take a new snapshot.
    val exceedsMax = (if (currentCache.isNotEmpty() && currentCache[0].eraserMaskCache != null) currentCache.size - 1 else currentCache.size) > maxSteps

    if (exceedsMax) {
      // Snapshot the mask five steps before the end so later undos replay fewer strokes
      val maskToCache = currentCache.size - 5
      currentCache.forEachIndexed { index, frame ->
        frame.apply()
        if (index == maskToCache) {
          frame.eraserMaskCache = eraserMask.maskBitmapCopy.copy(Bitmap.Config.ARGB_8888, false)
        }
      }
    } else {
      currentCache.forEach { frame ->
        frame.apply()
      }
    }

    computeHash(eraserMask.maskBitmapCopy).copyBytes(currentHash)
    subject.onNext(this)
  }

  fun redo() {
    val frame = redoStack.removeLast()

    undoStack.addLast(frame)

    // Applying on top of the current mask matches the replayed state, because undo rebuilt the
    // mask from the entries below this one.
    frame.apply()

    computeHash(eraserMask.maskBitmapCopy).copyBytes(currentHash)
    subject.onNext(this)
  }

  override val currentBitmap: Bitmap get() = eraserMask.maskBitmapCopy

  companion object {
    private val EMPTY_PATH = StrokeTracker(
      EraserMode.Erase,
      Path(),
      0f,
      PointF(0f, 0f),
      identityMatrix
    )
  }
}
