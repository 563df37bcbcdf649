package app.editor.mapping

import app.adjustment.EditOperation
import app.overlay.LayerRecorder
import com.linecorp.caldanor.editor.element.project.ProjectElement
import com.linecorp.caldanor.editor.element.project.TransformableElementView

/**
 * Emits [EditOperation.Alter] when the recorded snapshot differs from the current one;
 * null when nothing was recorded, nothing changed, or the recorder is neither an element nor the media.
 */
internal fun LayerRecorder.toLayerChange(): EditOperation.Alter? {
  // Without a recorded snapshot there is nothing to compare, so no operation is emitted.
  val before = recordedLayerSnapshot ?: return null
  val after = currentLayer
  val elementId = when (this) {
    is ProjectElement -> id
    is TransformableElementView -> "Media"
    else -> return null
  }
  // Snapshots are compared by equality. The media layer always uses the fixed id "Media".
  return if (before != after) EditOperation.Alter(elementId, before, after) else null
}
