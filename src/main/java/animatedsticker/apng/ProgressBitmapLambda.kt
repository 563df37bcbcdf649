/*
 * Per-bitmap progress hook: it reports the current shared progress value, then advances it by step
 * for the next call.
 */
package animatedsticker.apng

import android.graphics.Bitmap
import com.linecorp.usersticker.animatedsticker.progress.ProgressEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel

internal class ProgressBitmapLambda(
  private val channel: SendChannel<ProgressEvent>,
  private val progress: Ref.FloatRef,
  private val step: Float
) {
  suspend operator fun invoke(bitmap: Bitmap) {
    // send suspends while the channel is full, so progress advances only after delivery.
    channel.send(ProgressEvent.Tick(progress.element))
    progress.element += step
  }
}
