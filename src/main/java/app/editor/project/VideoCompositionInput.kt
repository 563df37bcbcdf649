package app.editor.project

import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.video.model.TimeRange
import output.OutputSettings
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds

/**
 * Input for composing a video project: the source video, its time range,
 * filters, element sources, composition size, transform and output settings.
 */
class VideoCompositionInput(
  val videoUri: Uri,
  private val timeRange: TimeRange = TimeRange(startTimeUs = 0L, endTimeUs = 4L),
  val appliedFilters: List<Filter> = emptyList(),
  val elementEncodeImageSources: List<ElementTransformSource> = emptyList(),
  val compositionSize: Size = Size(288, 243),
  val videoTransformMatrix: Matrix = Matrix(),
  val outputSettings: OutputSettings = OutputSettings(),
) : AnimatedCompositionInput {
  /**
   * Start stays a raw microsecond Long while duration is a Duration. With the default range, start
   * is 0 and duration is 4 µs.
   */
  val startMicros: Long = timeRange.startTimeUs.microseconds.inWholeMicroseconds
  val durationMicros: Duration = timeRange.durationUs.microseconds
}
