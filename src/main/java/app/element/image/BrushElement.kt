/*
 * Shows a rendered brush bitmap in a child ImageView and keeps the brush paths it was drawn from,
 * so the element can be saved back as a BrushLayer. fromLayer restores an element by applying the
 * layer's view properties, converting the stored paths, rendering them at the layer's size and
 * passing the result to setBrushBitmap. getLayerSnapshot converts the kept paths back the other
 * way. relayout scales the element to the project area, either at once or after the pending layout
 * pass.
 */
package app.element.image

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.brush.render.BrushBitmaps
import app.editor.EditorFocus
import app.imagesource.BrushLayer
import app.imagesource.Layer
import app.overlay.ProjectAreaScale
import app.sticker.mapper.toPreset
import app.sticker.mapper.toPresetModel
import brush.model.BrushPath
import brush.touch.BrushDataProvider
import capture.toBitmap
import com.linecorp.caldanor.editor.element.project.EditableProjectElement
import com.linecorp.caldanor.editor.element.project.ElementRestorationResult
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.editor.element.project.applyLayerProperties
import com.linecorp.caldanor.editor.element.project.applyLayerToView
import java.util.UUID

class BrushElement(
    context: Context,
    elementId: String = UUID.randomUUID().toString(),
) : EditableProjectElement(context, elementId), ProjectAreaScale {

    /**
     * Sized wrap-content inside this frame; setBrushBitmap sets the element's own size to match
     * the bitmap.
     */
    private val brushImageView = ImageView(context)

    /**
     * Starts empty, so a snapshot taken before any paths are set saves no paths.
     */
    private var brushPaths = listOf<BrushPath>()

    init {
        addView(
            brushImageView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        )
    }

    /**
     * Applies only the generic layer properties; it neither renders a bitmap nor sets brushPaths,
     * which keep their current value. Brush layers are restored through fromLayer instead.
     */
    override fun createEditorElement(layer: Layer): ElementRestorationResult {
        applyLayerToView(layer)
        return ElementRestorationResult(this)
    }

    /**
     * Scales at once when asked not to wait, or when the view is laid out with no layout pending,
     * since its measured size is then current. Otherwise scaling waits for the next layout change.
     */
    override fun relayout(newProjectAreaSize: Size, compositionSize: Size, waitForLayout: Boolean) {
        if (!waitForLayout) {
            scaleToProjectArea(this, newProjectAreaSize, compositionSize)
            return
        }

        if (isLaidOut && !isLayoutRequested) {
            scaleToProjectArea(this, newProjectAreaSize, compositionSize)
            return
        }

        // Scale once the pending layout pass has completed.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // Removing the listener first makes it fire once; left attached, it would rescale
                // on every later layout change.
                v.removeOnLayoutChangeListener(this)
                scaleToProjectArea(this@BrushElement, newProjectAreaSize, compositionSize)
            }
        })
    }

    /**
     * The image and the element's size come from the same bitmap, so a 400x300 bitmap makes the
     * element 400x300 pixels. The given paths replace the kept ones rather than being added to
     * them.
     */
    fun setBrushBitmap(brushBitmap: Bitmap, brushPaths: List<BrushPath>) {
        brushImageView.setImageBitmap(brushBitmap)
        layoutParams = FrameLayout.LayoutParams(brushBitmap.width, brushBitmap.height)
        this.brushPaths = brushPaths
    }


    override fun getElementSource(): ElementTransformSource {
        // Pairs a bitmap of the view as currently drawn with the element's transform matrix.
        return ElementTransformSource.StaticSource(bitmap = toBitmap(), matrix = transformMatrix)
    }

    override fun getBoundedEditorState(): EditorFocus {
        // No editor state is tied to this element, so the result is always EmptyFocus.
        return EditorFocus.EmptyFocus
    }

    override fun getLayerSnapshot(): Layer {
        // The layer reuses this element's id, and fromLayer builds the element with layer.id, so
        // the id survives a save and restore. Paths go through toPresetModel, the reverse of the
        // toPreset step in fromLayer.
        return BrushLayer(id).applyLayerProperties(this).apply {
            this.brushPaths = this@BrushElement.brushPaths.map { it.toPresetModel() }
        }
    }

    override val selectable: Boolean get() = true
    override val deletable: Boolean get() = true
    override val flippable: Boolean get() = true

    companion object {
        fun fromLayer(
            context: Context,
            layer: BrushLayer,
            brushDataProvider: BrushDataProvider,
        ): ElementRestorationResult {
            val element = BrushElement(context, layer.id)
            element.applyLayerToView(layer)

            // Restoration problems are collected here and returned with the element instead of
            // being thrown.
            val loadFailures = mutableListOf<Throwable>()

            val brushPaths = layer.brushPaths.map { it.toPreset() }

            // Renders at the layer's stored width and height; a null result is treated as a
            // rendering failure.
            val brushBitmap = BrushBitmaps.renderBitmap(
                brushPaths = brushPaths,
                context = context,
                brushDataProvider = brushDataProvider,
                canvasSize = Size(layer.width, layer.height)
            )

            // Failure is reported, not thrown. The element is still returned, with no bitmap but
            // with its paths kept, so a later snapshot still saves them.
            if (brushBitmap == null) {
                loadFailures += IllegalStateException("Failed to generate brush bitmap")
                element.brushPaths = brushPaths
            } else {
                element.setBrushBitmap(brushBitmap, brushPaths)
            }

            // The failure list is empty when the bitmap rendered.
            return ElementRestorationResult(
                element = element,
                loadFailures = loadFailures,
                false
            )
        }
    }
}
