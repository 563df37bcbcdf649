/*
 * Models edits as a closed set of immutable records, each naming its element by id and holding the
 * data for one change: layer additions and deletions, before-and-after pairs for layers,
 * adjustments and filters, layer reordering, and image-frame edits.
 */
package app.adjustment

import android.net.Uri
import app.imagesource.ImageLayer
import app.imagesource.Layer

sealed class EditOperation {
    data class Add(
        val elementId: String,
        val layer: Layer,
    ) : EditOperation()

    /**
     * Keeps layerIndex alongside the layer so the position it occupied is stored with it.
     */
    data class Delete(
        val elementId: String,
        val layer: Layer,
        val layerIndex: Int,
    ) : EditOperation()

    data class Alter(
        val elementId: String,
        val originalLayer: Layer,
        val alteredLayer: Layer,
    ) : EditOperation()

    /**
     * Stores a relative offset rather than an absolute target index.
     */
    data class LayerOrderManipulation(
        val elementId: String,
        val indexOffset: Int,
    ) : EditOperation()

    data class AdjustmentHistory(
        val elementId: String = "Media",
        val before: AdjustmentRecord,
        val after: AdjustmentRecord
    ) : EditOperation()

    /**
     * Both sides are nullable, so a change to or from having no filter can be recorded.
     */
    data class FilterHistory(
        val elementId: String = "Media",
        val before: FilterRecord?,
        val after: FilterRecord?,
    ) : EditOperation()

    /**
     * Nests two records: the overlay part may be any variant, while the media part must be an
     * Alter.
     */
    data class AutoFitFrameHistory(
        val elementId: String,
        val overlayHistoryRecord: EditOperation,
        val mediaLayerAlterRecord: Alter,
    ) : EditOperation()

    data class AlterImageFrame(
        val elementId: String = "Media",
        val uri: Uri,
        val frameIndex: Int,
        val originalLayer: ImageLayer,
        val alteredLayer: ImageLayer
    ) : EditOperation()

    data class RemoveImageFrame(
        val elementId: String = "Media",
        val frameIndex: Int,
        val layers: List<ImageLayer>
    ) : EditOperation()

    data class ReplaceImageFrame(
        val elementId: String = "Media",
        val frameIndex: Int,
        val fromFrameUri: Uri,
        val fromLayer: ImageLayer,
        val toFrameUri: Uri
    ) : EditOperation()

    data class AddImageFrame(
        val elementId: String = "Media",
        val frameIndex: Int,
        val uris: List<Uri>,
    ) : EditOperation()
}
