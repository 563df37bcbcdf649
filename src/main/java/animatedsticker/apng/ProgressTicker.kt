/*
 * Drives progress by time rather than by work; the FloatRef and the job holder are shared
 * references, so the caller sees each advance and can set the job later.
 */
package animatedsticker.apng

import com.linecorp.usersticker.animatedsticker.progress.ProgressEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay

/** Advances the progress once per second and cancels [job] once it passes [max]. */
internal class ProgressTicker(
  private val progress: Ref.FloatRef,
  private val step: Float,
  private val max: Float,
  private val job: Ref.ObjectRef<Job?>
) {
  suspend operator fun invoke(channel: SendChannel<ProgressEvent>) {
    // The first tick waits a full second.
    delay(1000L)
    while (true) {
      progress.element += step
      // For example, with step 0.1 and max 0.9 starting at 0.75: 0.85 is sent, then 0.95 exceeds
      // max and cancels the job without sending.
      if (progress.element > max) {
        job.element?.cancel()
        return
      }
      channel.send(ProgressEvent.Tick(progress.element))
      delay(1000L)
    }
  }
}
