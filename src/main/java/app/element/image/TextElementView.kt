/*
 * Shows editable text: an AutoFitTextView sized to its content inside a selectable, deletable,
 * flippable project element. The text, colors, border, font, alignment and orientation properties
 * read from and write to that text view. Construction sets defaults and an optional fixed font
 * size; restoring goes through create and then createEditorElement, which parses colors and the
 * font and collects each failure. updateProperties applies edited values and then moves
 * anchorX/anchorY so the element keeps its center while its size changes, either right away or
 * through CenterAdjustListener after layout. currentLayer writes the same properties back out, and
 * relayout scales the view to the project area now or after layout.
 */
package app.element.image

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.GravityInt
import androidx.compose.runtime.MutableState
import app.editor.EditorFocus
import app.errors.FontNameException
import app.imagesource.FontSource
import app.imagesource.Layer
import app.imagesource.TextAlignment as LayerTextAlignment
import app.imagesource.TextElementLayer
import app.imagesource.toHexColor
import app.imagesource.transpose
import app.overlay.PaddingValues
import app.overlay.Orientation
import app.overlay.ProjectAreaScale
import app.overlay.R
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY
import app.sticker.mapper.toFrameSetting
import app.sticker.mapper.toRectModel
import app.textfit.AutoFitTextView
import app.textfit.FontResizeMode
import app.textfit.TextOrientation
import com.linecorp.caldanor.editor.element.project.AbstractProjectElement
import com.linecorp.caldanor.editor.element.project.ElementRestorationResult
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.editor.element.project.applyLayerProperties
import com.linecorp.caldanor.editor.element.project.applyLayerToView
import androidx.core.view.drawToBitmap as snapshot
import units.convertUnit
import editor.font.EditorFontOption
import io.ObservableState
import java.util.UUID

class TextElementView(
    context: Context,
    text: String = "",
    fontSize: Float? = null,
    orientation: Orientation = Orientation.HORIZONTAL,
    elementId: String = UUID.randomUUID().toString(),
) : AbstractProjectElement(
    context,
    elementId,
    boundingBoxPaddingValues = PaddingValues(
        context.resources.getDimensionPixelOffset(R.dimen.text_element_margin),
    )
), ProjectAreaScale {

    companion object {
        /**
         * The size, orientation and id go to the constructor; createEditorElement then applies
         * them again along with the rest of the layer.
         */
        fun create(context: Context, layer: TextElementLayer): ElementRestorationResult =
            TextElementView(
                context,
                layer.text,
                layer.fontSize,
                layer.textOrientation,
                layer.id
            ).createEditorElement(layer)
    }

    override val selectable: Boolean = true
    override val deletable: Boolean = true
    override val flippable: Boolean = true
    override val boundedEditorState: EditorFocus
        get() = EditorFocus.EditTextTool(this)
    /**
     * Takes a new bitmap of the view on every read, paired with the current transform matrix.
     * drawToBitmap throws if the view has not been laid out.
     */
    override val elementSource: ElementTransformSource
        get() = ElementTransformSource.Static(
            snapshot(),
            transformMatrix
        )

    val textView = AutoFitTextView(context)

    /**
     * The getter reads textView.textSize in pixels and passes it through convertUnit. The setter
     * writes the value in sp.
     */
    private var fontSize: Float
        get() {
            return textView.textSize.convertUnit(context)
        }
        set(value) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    override val text: String
        get() = textView.text.toString()
    override var textColor: Int
        get() = textView.currentTextColor
        set(value) {
            textView.setTextColor(value)
        }

    /**
     * Reports TRANSPARENT when the background is not a ColorDrawable, for example when no
     * background color has been set.
     */
    override var textBackgroundColor: Int
        get() = (textView.background as? ColorDrawable)?.color ?: Color.TRANSPARENT
        set(value) {
            textView.setBackgroundColor(value)
        }

    override var borderColor: Int
        get() = textView.borderColor
        set(value) {
            textView.borderColor = value
        }

    override var borderWidthInPx: Float
        get() = textView.borderWidthPx
        set(value) {
            textView.borderWidthPx = value
        }

    /**
     * The setter throws FontNameException before touching the text view, so a font without a file
     * leaves both the field and the typeface unchanged. Passing null hands null typeface and path
     * to the text view.
     */
    private var font: EditorFontOption? = null
        @Throws(FontNameException::class)
        set(value) {
            if (value != null && !value.hasFile()) throw FontNameException(value.fontName)
            textView.setTypefaceWithPath(value?.createTypeface(), value?.fontFilePath)
            field = value
        }
    /**
     * The setter is private, so only updateProperties, createEditorElement and toggleOrientation
     * change it. Top and Bottom set only vertical gravity, and Left and Right set only horizontal
     * gravity.
     */
    var textAlign: LayerTextAlignment = LayerTextAlignment.Left
        private set(value) {
            field = value
            @GravityInt val gravity = when (value) {
                LayerTextAlignment.Top -> Gravity.TOP
                LayerTextAlignment.Bottom -> Gravity.BOTTOM
                LayerTextAlignment.Left -> Gravity.LEFT
                LayerTextAlignment.Right -> Gravity.RIGHT
                LayerTextAlignment.Center -> Gravity.CENTER
            }
            textView.gravity = gravity
        }

    /**
     * The callback turns each new value into the text view's orientation, with VERTICAL mapped to
     * TextOrientation.VERTICAL_RTL.
     */
    override var orientation: MutableState<Orientation> =
        ObservableState(Orientation.HORIZONTAL) { newOrientation ->
            textView.textOrientation = when (newOrientation) {
                Orientation.HORIZONTAL -> TextOrientation.HORIZONTAL
                Orientation.VERTICAL -> TextOrientation.VERTICAL_RTL
            }
        }

    /**
     * Forwards to the interface's default scaleToProjectArea through an anonymous
     * ProjectAreaScale.
     */
    override fun View.scaleToProjectArea(
        newProjectAreaSize: Size,
        compositionSize: Size
    ) = with(object : ProjectAreaScale {}) { this@scaleToProjectArea.scaleToProjectArea(newProjectAreaSize, compositionSize) }

    override fun relayout(
        newProjectAreaSize: Size,
        compositionSize: Size,
        waitForLayout: Boolean
    ) {
        // Same waiting logic as OverlayElementView.relayout, but it scales instead of fitting. The
        // listener removes itself so it scales only once.
        if (!waitForLayout) {
            scaleToProjectArea(newProjectAreaSize, compositionSize)
            return
        }
        if (isLaidOut && !isLayoutRequested) {
            scaleToProjectArea(newProjectAreaSize, compositionSize)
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
                    v.removeOnLayoutChangeListener(this)
                    this@TextElementView.scaleToProjectArea(newProjectAreaSize, compositionSize)
                }
            })
        }
    }

    init {
        textView.setTextColor(Color.BLACK)
        context.resources.getDimensionPixelSize(R.dimen.text_element_padding).let {
            textView.setPadding(it, it, it, it)
        }
        // Uses the same dimension resource as the bounding-box padding passed to the superclass,
        // so the two margins stay equal.
        textView.reservedSpaceAroundPx = context.resources.getDimensionPixelOffset(R.dimen.text_element_margin)
        addView(
            textView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        )
        // Here fontSize is the nullable constructor parameter, not the property. A given size
        // turns auto-resizing off before it is applied; with null the text view keeps its default
        // resize mode.
        fontSize?.let {
            textView.fontResizeMode = FontResizeMode.DISABLE_RESIZE
            this@TextElementView.fontSize = it
        }
        setText(text)
        // Assigned through the state so the orientation callback pushes the constructor's
        // orientation to the text view.
        this.orientation.value = orientation
    }

    @Throws(FontNameException::class)
    fun updateProperties(
        text: String?,
        textColor: Int?,
        backgroundColor: Int?,
        borderColor: Int?,
        borderWidthInPx: Float?,
        font: EditorFontOption?,
        textAlign: LayerTextAlignment?,
    ): Boolean {
        // Returns false only when every argument matches the current value. Any null text, color
        // or border width counts as a change, and so does a null textAlign, since textAlign is
        // never null. A null font matches only when no font is set. For example,
        // updateProperties(null, …) with all else equal still continues and returns true.
        if (text == this@TextElementView.text
            && textColor != null && this@TextElementView.textColor == textColor
            && backgroundColor != null && this@TextElementView.textBackgroundColor == backgroundColor
            && this@TextElementView.font == font
            && this@TextElementView.textAlign == textAlign
            && borderColor != null && this@TextElementView.borderColor == borderColor
            && this@TextElementView.borderWidthInPx == borderWidthInPx
        ) return false

        // Resizing is off for edits to color, border or alignment only. A text or font change
        // below switches it to USE_CURRENT_FONT_IF_POSSIBLE.
        textView.fontResizeMode = FontResizeMode.DISABLE_RESIZE

        // Captured before any change so the center can be kept once the new size is known.
        val oldWidth = width
        val oldHeight = height

        text?.let {
            textView.fontResizeMode = FontResizeMode.USE_CURRENT_FONT_IF_POSSIBLE
            setText(it)
        }
        textColor?.let {
            this@TextElementView.textColor = it
        }
        backgroundColor?.let {
            this@TextElementView.textBackgroundColor = it
        }
        font?.let {
            textView.fontResizeMode = FontResizeMode.USE_CURRENT_FONT_IF_POSSIBLE
            this@TextElementView.font = it
        }
        textAlign?.let {
            this@TextElementView.textAlign = it
        }
        borderColor?.let {
            this@TextElementView.borderColor = it
        }
        borderWidthInPx?.let {
            this@TextElementView.borderWidthInPx = it
        }

        // With a settled layout the shift applies now. For example, width 200 → 260 moves anchorX
        // by −30, so the center stays put. Otherwise CenterAdjustListener applies the same shift
        // once the next layout has set the new size.
        val isPreventBaseViewPosition = isLaidOut && !isLayoutRequested
        if (isPreventBaseViewPosition) {
            anchorX -= (width - oldWidth) / 2F
            anchorY -= (height - oldHeight) / 2F
        } else {
            // not laid out yet, update position after layout
            addOnLayoutChangeListener(CenterAdjustListener(oldWidth, oldHeight))
        }
        return true
    }

    private fun setText(value: String?) {
        textView.setText(value)
    }

    /**
     * Built fresh on each read. The background color is written only when the background is a
     * ColorDrawable; otherwise the layer's own default stays.
     */
    override val currentLayer: Layer get() = TextElementLayer(id).apply {
        applyLayerProperties(
            this, this@TextElementView,
            width = FrameLayout.LayoutParams.WRAP_CONTENT,
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        )
        text = textView.text.toString()
        textColor = textView.currentTextColor.toHexColor()
        (textView.background as? ColorDrawable)?.let {
            backgroundColor = it.color.toHexColor()
        }
        textBorderColor = borderColor.toHexColor()
        textBorderWidthPx = borderWidthInPx
        textAlignment = this@TextElementView.textAlign
        fontSource = font.toFrameSetting()
        // Saves the value read back from textView.textSize through convertUnit, not the number
        // that was last set.
        fontSize = this@TextElementView.fontSize
        textOrientation = orientation.value
    }

    /**
     * Resizing is turned off before the saved font size is applied, so the restored size is used
     * as is. Each color parse and the font lookup run separately, so one bad value is recorded
     * while the rest still apply. applyLayerToView runs last, after the content is set.
     */
    override fun createEditorElement(layer: Layer): ElementRestorationResult {
        val throwables = mutableListOf<Throwable>()
        val showEditingFrameOnLoadSuccess = true
        if (layer is TextElementLayer) {
            textView.fontResizeMode = FontResizeMode.DISABLE_RESIZE
            fontSize = layer.fontSize
            setText(layer.text)
            runCatching {
                // parseColor throws on a string it cannot read; the error is collected and the
                // previous color stays.
                textColor = android.graphics.Color.parseColor(layer.textColor)
            }.onFailure { throwables.add(it) }
            runCatching {
                textBackgroundColor = android.graphics.Color.parseColor(layer.backgroundColor)
            }.onFailure { throwables.add(it) }
            runCatching {
                borderColor = android.graphics.Color.parseColor(layer.textBorderColor)
            }.onFailure { throwables.add(it) }
            borderWidthInPx = layer.textBorderWidthPx
            runCatching {
                // DefaultFontSource clears the font. A downloaded font is converted with
                // toRectModel, and a FontNameException from the font setter is collected like the
                // other errors.
                font = when (val fontSource = layer.fontSource) {
                    FontSource.DefaultFontSource -> null
                    is FontSource.DownloadedFontSource -> fontSource.toRectModel()
                }
            }.onFailure { throwables.add(it) }
            textAlign = layer.textAlignment
            orientation.value = layer.textOrientation
        }
        applyLayerToView(this, layer)
        return ElementRestorationResult(this, throwables, showEditingFrameOnLoadSuccess)
    }

    fun toggleOrientation() {
        textAlign = textAlign.transpose()
        // Flips between the two orientations, for example HORIZONTAL to VERTICAL. The alignment is
        // transposed first, so both change together.
        orientation.value = if (orientation.value == Orientation.HORIZONTAL) Orientation.VERTICAL else Orientation.HORIZONTAL
    }
}
