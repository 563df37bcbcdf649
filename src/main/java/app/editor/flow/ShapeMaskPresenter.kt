/*
 * Connects the shape mask sheet to the project controller. Choosing a shape applies it through the
 * controller and logs an event for that shape. The sheet reads the current mask from the
 * controller's video element. Selection counts as locked while the controller has pending actions.
 * Events are tagged with kind and mode computed once from the project base type.
 */
package app.editor.flow

import app.editor2.EditorTop.ShapeMaskModal.ShapeMaskModalEvents
import analytics2.AnalyticsEvent
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.EditorProjectController
import app.editor.shape.ShapeMaskActionHandler
import app.mask2.MaskState
import app.solvetec.ShapeKind
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import projectmapping.toMaskStyle

class ShapeMaskPresenter(
    private val editorController: EditorProjectController,
    projectBaseType: ProjectBaseType,
    private val log: (AnalyticsEvent) -> Unit,
) : ShapeMaskActionHandler {

    private val projectKind = projectBaseType.toMediaKind()
    private val projectLayout = projectBaseType.toPlaybackMode()

    /**
     * As a when expression without else, this must cover every ShapeKind constant, so a new shape
     * won't compile until it has an event. The numbered variants map to the Alt events, e.g.
     * HEART2 to heartAlt.
     */
    private fun shapeMaskFor(shapeMaskOption: ShapeKind) = when (shapeMaskOption) {
        ShapeKind.CIRCLE -> ShapeMaskModalEvents.circle(projectKind, projectLayout)
        ShapeKind.CIRCLE2 -> ShapeMaskModalEvents.circleAlt(projectKind, projectLayout)
        ShapeKind.SQUARE -> ShapeMaskModalEvents.square(projectKind, projectLayout)
        ShapeKind.SQUARE2 -> ShapeMaskModalEvents.squareAlt(projectKind, projectLayout)
        ShapeKind.RECTANGLE -> ShapeMaskModalEvents.rectangle(projectKind, projectLayout)
        ShapeKind.RECTANGLE2 -> ShapeMaskModalEvents.rectangleAlt(projectKind, projectLayout)
        ShapeKind.HEART -> ShapeMaskModalEvents.heart(projectKind, projectLayout)
        ShapeKind.HEART2 -> ShapeMaskModalEvents.heartAlt(projectKind, projectLayout)
        ShapeKind.STAR -> ShapeMaskModalEvents.star(projectKind, projectLayout)
        ShapeKind.JAGGY -> ShapeMaskModalEvents.jaggy(projectKind, projectLayout)
    }

    override fun dismiss() {
        log(ShapeMaskModalEvents.close(projectKind, projectLayout))
    }

    override fun getSelection(): MaskState =
        editorController.getVideoElement().toMaskStyle()

    override fun isSelectionLocked(): Boolean =
        editorController.hasPendingActions()

    override fun selectShape(shapeMaskOption: ShapeKind) {
        // The mask is applied before the event is logged, so a throwing apply logs nothing.
        editorController.applyShapeMask(shapeMaskOption)
        log(shapeMaskFor(shapeMaskOption))
    }

    override fun clearSelection() {
        // Clears through the controller without logging, unlike dismiss.
        editorController.resetSelection()
    }
}
