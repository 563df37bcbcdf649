/*
 * Adapts a flow of decoded frames into a flow of bitmaps, optionally running each frame through a
 * transform that receives the frame's timestamp.
 */
package animatedsticker.apng

import android.graphics.Bitmap
import android.graphics.Matrix
import com.linecorp.usersticker.animatedsticker.frame.FrameResult
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.FlowCollector

internal class ApngFrameCollector(
  private val frameTimes: List<Long>,
  private val offsetMillis: Long,
  private val transform: ApngEncodeUsecase.BitmapTransform?,
  private val matrix: Matrix,
  private val collector: FlowCollector<Bitmap>
) : FlowCollector<FrameResult> {
  private var index = 0
  override suspend fun emit(value: FrameResult) {
    // The index counts every value, including ones without a bitmap, so frameTimes stays aligned
    // with frame order.
    val frameIndex = index++
    if (frameIndex < 0) {
      throw ArithmeticException("Index overflow has happened")
    }
    val bitmap = value.bitmap ?: return
    val delayMicros = frameTimes[frameIndex].microseconds
    // frameTimes are in microseconds: for example, 40000 µs plus an offset of 500 ms gives 540 ms.
    val elementTime = delayMicros + offsetMillis.milliseconds
    // With no transform, the original bitmap is emitted unchanged.
    val newBitmap = transform?.transformBitmap(elementTime, bitmap, matrix)
    collector.emit(newBitmap ?: bitmap)
  }
}
