/*
 * Undo history for erasing that changes both an eraser mask and a marker layer. Each step stores a
 * stroke, and undo rebuilds both layers by resetting them and replaying steps from the newest
 * cached snapshot. Entries added by addLayer carry bitmap copies and the shared empty path, so
 * undo keeps their snapshots while it frees those of ordinary strokes. After each change the mask
 * is rehashed into currentHash and the history is emitted.
 */
package eraser

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF
import selrolin.EraserMode
import selrolin.SelroLin
import selrolin.MaskRenderer
import selrolin.StrokeTracker
import selrolin.createEraserPaint
import selrolin.identityMatrix

class MarkerEraserHistory(
  private val eraserMask: MaskRenderer,
  private val marker: SelroLin,
) : EraserHistory<MarkerEraseEntry>() {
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
    undoStack.addLast(MarkerEraseEntry(eraserPath))
    redoStack.clear()
  }

  fun addLayer(bitmap: Bitmap) {
    // Both bitmaps are copied, so later drawing on the live mask or marker does not alter this
    // snapshot.
    val frame = MarkerEraseEntry(EMPTY_PATH, eraserMaskCache = bitmap.copy(Bitmap.Config.ARGB_8888, false), markerCache = marker.maskBitmapCopy?.copy(Bitmap.Config.ARGB_8888, false))
    undoStack.addLast(frame)
    redoStack.clear()
    computeHash(eraserMask.maskBitmapCopy).copyBytes(currentHash)
    subject.onNext(this)
  }

  fun undo() {
    // On an empty stack, LinkedList.removeLast throws NoSuchElementException, so hasUndo is the
    // check to use before calling.
    val currentFrame = undoStack.removeLast()

    if (currentFrame.eraserPath != EMPTY_PATH) {
      currentFrame.eraserMaskCache?.recycle()
      currentFrame.eraserMaskCache = null
      currentFrame.markerCache?.recycle()
      currentFrame.markerCache = null
    }

    redoStack.addLast(currentFrame)

    eraserMask.drawOverlay()
    marker.drawOverlay()

    var currentCache: List<MarkerEraseEntry> = undoStack

    // Replay starting from the most recent cached snapshot
    var index = currentCache.lastIndex
    while (index > -1) {
      if (currentCache[index].eraserMaskCache != null) {
        currentCache = currentCache.drop(index)
        break
      }
      index--
    }

    // A leading snapshot entry is not counted as a replayed stroke. For example, a snapshot
    // followed by 11 strokes gives 11 > 10, so a new snapshot is taken.
    val exceedsMax = (if (currentCache.isNotEmpty() && currentCache[0].eraserMaskCache != null) currentCache.size - 1 else currentCache.size) > maxSteps

    if (exceedsMax) {
      // Snapshot mask and marker five steps before the end so later undos replay fewer strokes
      val maskToCache = currentCache.size - 5
      currentCache.forEachIndexed { index, frame ->
        frame.applyEntry()
        // With 12 entries, maskToCache is 7, so the copy captures the state right after the eighth
        // entry is applied.
        if (index == maskToCache) {
          frame.eraserMaskCache = eraserMask.maskBitmapCopy.copy(Bitmap.Config.ARGB_8888, false)
          frame.markerCache = marker.maskBitmapCopy?.copy(Bitmap.Config.ARGB_8888, false)
        }
      }
    } else {
      currentCache.forEach { frame ->
        frame.applyEntry()
      }
    }

    computeHash(eraserMask.maskBitmapCopy).copyBytes(currentHash)
    subject.onNext(this)
  }

  fun redo() {
    val frame = redoStack.removeLast()

    undoStack.addLast(frame)

    frame.applyEntry()

    computeHash(eraserMask.maskBitmapCopy).copyBytes(currentHash)
    subject.onNext(this)
  }

  fun MarkerEraseEntry.applyEntry() {
    val maskCache = eraserMaskCache
    if (maskCache == null) {
      createEraserPaint(eraserPath.width, eraserPath.eraserMode).let { eraserPaint ->
        marker.setMaskBitmap(eraserMask.maskBitmapCopy)
        eraserMask.drawPath(eraserPath.path, eraserPaint)
        marker.applyStroke(eraserPath.path, eraserPaint, eraserPath.eraserMode)
      }
    } else {
      eraserMask.run {
        clearLayers()
        draw(maskCache)
      }
      val markerCache = this.markerCache!!
      marker.drawBitmap(markerCache)
    }
  }

  fun isEraserTop(): Boolean {
    // True only when the newest step is a layer entry rather than a stroke.
    return undoStack.lastOrNull()?.run { eraserPath == EMPTY_PATH } == true
  }

  override val currentBitmap get() = eraserMask.maskBitmapCopy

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
