/*
 * Hosts an OverlayView that fills the element and feeds it a frame image and a mask image held as
 * Compose state. Restoring goes through create and then createEditorElement, which applies the
 * saved layer to the view and then calls setImageSources; a failure there is recorded in the
 * result instead of being thrown. currentLayer writes the same two sources back, and elementSource
 * builds an ObdeNexExtractor from them at the view's current size. relayout fits the view to the
 * project area either at once or after the next layout pass, and the playback calls go straight to
 * overlayView.
 */
package app.element.image

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.obdenex.ObdeNexExtractor
import obdenex.ui.widget.OverlayView
import app.editor.EditorFocus
import app.extension.BitmapScaleType
import app.imagesource.ImageSource
import app.imagesource.Layer
import app.imagesource.OverlayElementLayer
import app.overlay.PaddingValues
import app.overlay.ProjectAreaFit
import app.overlay.R
import app.sticker.mapper.createOverlay
import app.errors.MessageException
import com.linecorp.caldanor.editor.element.project.ElementRestorationResult
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.editor.element.project.FramedProjectElement
import com.linecorp.caldanor.editor.element.project.applyLayerProperties
import com.linecorp.caldanor.editor.element.project.applyLayerToView
import lanmetec.OverlaySource
import java.util.UUID

class OverlayElementView(
    context: Context,
    elementId: String = UUID.randomUUID().toString(),
) : FramedProjectElement(
    context,
    elementId,
    layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    ),
    boundingBoxPaddingValues = PaddingValues.zero
), ProjectAreaFit {
    companion object {
        /**
         * The layer's id is passed to the constructor, so the restored element keeps the saved
         * identity instead of getting a new random UUID.
         */
        fun create(context: Context, layer: OverlayElementLayer): ElementRestorationResult =
            OverlayElementView(context, layer.id).createEditorElement(layer)
    }

    private val overlayView = OverlayView(context).apply {
        setScrimColor(context.getColor(R.color.overlay_scrim))
    }

    /**
     * Both are backed by mutableStateOf, so Compose readers of these properties see the new values
     * when setImageSources replaces them.
     */
    override var frameImageSource: ImageSource? by mutableStateOf(null)
    override var maskImageSource: ImageSource? by mutableStateOf(null)

    /**
     * Returns null whenever no mask is set, even if a frame is set. A null frame is passed through
     * unchanged.
     */
    fun getOverlaySource(): OverlaySource? = maskImageSource?.let {
        OverlaySource.createOverlay(
            frameSource = frameImageSource,
            maskSource = it
        )
    }

    override val selectable: Boolean = false
    override val deletable: Boolean = false
    override val flippable: Boolean = false

    override val boundedEditorState: EditorFocus
        get() = EditorFocus.FrameFocus

    /**
     * Computed again on every read. When there is no mask, the result is an Overlay holding a null
     * extractor, not a null source.
     */
    override val elementSource: ElementTransformSource?
        get() = try {
            ElementTransformSource.Overlay(
                getOverlaySource()?.let {
                    // The output size is the view's width and height at the moment of the read, so
                    // a read before layout uses whatever size the view has then.
                    ObdeNexExtractor(
                        context = context,
                        overlaySource = it,
                        outputSize = Size(width, height),
                        scaleType = BitmapScaleType.FitCenter,
                        reuseBitmap = true,
                    )
                }
            )
        } catch (e: MessageException) {
            // A MessageException from building the overlay source or the extractor drops the whole
            // transform source, not just the extractor.
            null
        }


    init {
        // Filling the element with the overlay view makes the overlay track this element's own
        // MATCH_PARENT size.
        addView(
            overlayView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Built fresh on each read. The size is saved as MATCH_PARENT to match the constructor's
     * layout params.
     */
    override val currentLayer: Layer get() = OverlayElementLayer(id).apply {
        applyLayerProperties(
            this, this@OverlayElementView,
            width = FrameLayout.LayoutParams.MATCH_PARENT,
            height = FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Sources that are not set are stored as NoneSource rather than null.
        frameSource = frameImageSource ?: ImageSource.NoneSource
        maskSource = maskImageSource ?: ImageSource.NoneSource
    }

    /**
     * Forwards to the interface's default fitToProjectArea through an anonymous ProjectAreaFit, so
     * this class adds no fitting logic of its own.
     */
    override fun View.fitToProjectArea(
        newProjectAreaSize: Size,
        compositionSize: Size
    ) = with(object : ProjectAreaFit {}) { this@fitToProjectArea.fitToProjectArea(newProjectAreaSize, compositionSize) }

    override fun relayout(
        newProjectAreaSize: Size,
        compositionSize: Size,
        waitForLayout: Boolean
    ) {
        // When the caller does not ask to wait, the fit runs immediately, whatever the layout
        // state.
        if (!waitForLayout) {
            fitToProjectArea(newProjectAreaSize, compositionSize)
            return
        }
        // Being laid out with no pending request means the current size is settled, so the fit can
        // run now. Otherwise it is deferred until the next layout pass.
        if (isLaidOut && !isLayoutRequested) {
            fitToProjectArea(newProjectAreaSize, compositionSize)
            return
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the listener runs only once. Later layouts do not refit
                    // with these captured sizes.
                    v.removeOnLayoutChangeListener(this)
                    this@OverlayElementView.fitToProjectArea(newProjectAreaSize, compositionSize)
                }
            })
        }
    }

    override fun seekTo(time: Long) {
        overlayView.seek(time)
    }

    /**
     * stop only pauses the overlay, the same as pause. It does not seek back.
     */
    override fun stop() {
        overlayView.pause()
    }

    override fun pause() {
        overlayView.pause()
    }

    override fun resume() {
        overlayView.resume()
    }

    /**
     * Layer properties are applied before the sources. A layer that is not an OverlayElementLayer
     * only gets its properties applied and reports no errors.
     */
    override fun createEditorElement(layer: Layer): ElementRestorationResult {
        applyLayerToView(this, layer)
        val throwables = mutableListOf<Throwable>()
        if (layer is OverlayElementLayer) {
            runCatching {
                setImageSources(
                    frameSource = layer.frameSource,
                    maskSource = layer.maskSource
                )
            }.onFailure { throwables.add(it) }
        }
        return ElementRestorationResult(
            this,
            throwables,
            shouldRestoreRegardless = false
        )
    }

    fun setImageSources(
        frameSource: ImageSource?,
        maskSource: ImageSource
    ) {
        this.frameImageSource = frameSource
        // Both state properties are assigned before createOverlay runs. If that call throws, the
        // properties hold the new sources while overlayView keeps its previous source.
        this.maskImageSource = maskSource
        val overlaySource = OverlaySource.createOverlay(
            frameSource = frameSource,
            maskSource = maskSource
        )
        overlayView.setOverlaySource(overlaySource)
    }
}
