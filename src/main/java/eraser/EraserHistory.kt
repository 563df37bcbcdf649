/*
 * Keeps undo and redo stacks of erase steps and records a step only when a stroke changed the
 * pixels of the current bitmap, judged by comparing SHA-1 digests of its pixel data. Subclasses
 * supply the bitmap, the entry type and how a step is stored, while afterOnTouchEnd draws, hashes
 * and then records, in that order. Every recorded change is pushed to a subject that replays the
 * latest value to new flow collectors.
 */
package eraser

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.LinkedList
import selrolin.StrokeTracker
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asFlow

abstract class EraserHistory<T> {
  protected val undoStack = LinkedList<T>()
  protected val redoStack = LinkedList<T>()

  /**
   * SHA-1 digests are 20 bytes, so each hash buffer holds exactly one digest.
   */
  private val maxHashSize = 20
  protected val currentHash = ByteArray(maxHashSize)
  private val newHash = ByteArray(maxHashSize)

  protected val maxSteps = 10

  protected val subject = PublishSubject.create<EraserHistory<T>>()
  /**
   * autoConnect(0) connects at once, so the last emission is kept even before anything collects
   * the flow.
   */
  private val observable = subject.replay(1).autoConnect(0)

  fun getUndoCount() = undoStack.size

  fun afterOnTouchEnd(eraserPath: StrokeTracker, afterUpdateAction: () -> Unit = {}, drawAction: () -> Unit) {
    drawAction()

    // The new bitmap's hash goes into newHash while currentHash still holds the last recorded
    // state, so a stroke that changed no pixels adds no step.
    computeHash(currentBitmap).copyBytes(newHash)

    if (isDirty()) {
      addStep(eraserPath)
      newHash.copyBytes(currentHash)
      afterUpdateAction()
      subject.onNext(this)
    }
  }

  abstract fun addStep(eraserPath: StrokeTracker)

  abstract val currentBitmap: Bitmap
  
  abstract fun clearHistory(clearMask: Boolean = false)

  protected fun computeHash(bitmap: Bitmap): ByteArray {
    val digest = MessageDigest.getInstance("SHA-1")
    val buffer = ByteBuffer.allocate(bitmap.byteCount)
    bitmap.copyPixelsToBuffer(buffer)
    buffer.array().let { digest.update(it) }
    return digest.digest()
  }

  protected fun ByteArray.copyBytes(dst: ByteArray) {
    var index = 0
    for (b in this) {
      dst[index++] = b
    }
  }

  fun hasRedo(): Boolean = redoStack.isNotEmpty()

  fun hasUndo(): Boolean = undoStack.isNotEmpty()

  protected fun isDirty() = !currentHash.contentEquals(newHash)

  val flow: Flow<EraserHistory<T>> = observable.asFlow()

  fun emit() {
    subject.onNext(this)
  }
}
