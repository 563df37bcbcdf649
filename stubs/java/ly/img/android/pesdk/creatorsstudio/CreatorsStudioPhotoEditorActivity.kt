// Stand-in for the photo-editor SDK host (not served): the editor activity that the app's panels plug into.
package ly.img.android.pesdk.creatorsstudio

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.linecorp.caldanor.R
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import editor.EditorResult
import java.io.File
import kotlin.math.min
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.BrushStroke
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.h_2
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel

/**
 * The photo editor: it shows the image of the intent's data, a button per registered tool and the
 * header's cancel and accept buttons. A tool opens its panel over the image; accept closes the top
 * panel (a text tool only when the host's check passes), and with no panel open it writes the
 * edited image (filter, adjustments, brush strokes, text and sticker layers) to a file and hands it
 * to [t0]. The app's injector and view-model factories are reached as its other activities reach them.
 */
abstract class CreatorsStudioPhotoEditorActivity : EditorActivity(), b_2, UiStateMenu.Listener,
    GeneratedComponentManagerHolder {

    /** Implemented by the app's activity component: sets the fields of its photo editor. */
    interface Injector {
        fun injectPhotoEditor(activity: CreatorsStudioPhotoEditorActivity)
    }

    private val componentManager by lazy { ActivityComponentManager(this) }
    override fun componentManager(): ActivityComponentManager = componentManager
    override fun generatedComponent(): Any = componentManager.generatedComponent()
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    init {
        addOnContextAvailableListener { (generatedComponent() as Injector).injectPhotoEditor(this) }
    }

    private var source: Bitmap? = null
    private lateinit var imageView: ImageView
    private lateinit var panelContainer: ViewGroup
    private val menu get() = stateHandler[UiStateMenu::class]

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.imgly_photo_editor_activity)
        // The app's event dispatcher, found by its name as the SDK finds it.
        runCatching { Class.forName("$packageName.IMGLYEvents").getConstructor(h_2::class.java).newInstance(stateHandler) }
        source = intent.data?.let { ImageSource.create(it).getBitmap() }
        imageView = findViewById<ImageView>(R.id.imgly_editor_image)
        panelContainer = findViewById<ViewGroup>(R.id.imgly_editor_panel)
        imageView.setOnTouchListener { view, event -> drawWithBrush(view.width, view.height, event) }
        menu.listener = this
        findViewById<Button>(R.id.imgly_editor_accept).setOnClickListener { onAccept() }
        findViewById<Button>(R.id.imgly_editor_cancel).setOnClickListener { closeTool(revert = true) }
        showImage()
    }

    /** The tools are listed once the app has registered its own panels in its onCreate. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val tools = findViewById<LinearLayout>(R.id.imgly_editor_tools)
        UiState.ids().forEach { id ->
            tools.addView(Button(this).apply { text = id.removePrefix("imgly_tool_"); setOnClickListener { menu.openTool(id) } })
        }
    }

    /** A view of the editor's screen; the SDK's screen holds every view that it is asked for. */
    override fun <T : android.view.View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    /** The check of a text tool's text; any text passes unless the app says otherwise. */
    override fun n(text: String): b_2.a_2 = b_2.a_2(true, "")

    /** Called when a tool panel has been opened. */
    open fun p0() {}

    /** Called when the top tool panel is about to close. */
    open fun q0() {}

    /** Receives the exported image; returns true when the app has handled it. */
    open fun t0(result: EditorResult): Boolean = false

    override fun onToolOpened(entry: UiStateMenu.ToolEntry) {
        entry.panel.attach(panelContainer)
        p0()
    }

    override fun onToolClosed(entry: UiStateMenu.ToolEntry, revert: Boolean) {
        entry.panel.detach(revert)
        imageView.postDelayed(::showImage, 350)
    }

    private fun onAccept() {
        val panel = menu.currentPanel()
        when {
            panel == null -> export()
            panel is TextToolPanel && menu.textValidator?.validate() == false -> Unit
            else -> closeTool(revert = false)
        }
    }

    private fun closeTool(revert: Boolean) {
        if (menu.currentPanel() == null) return
        q0()
        menu.closeTool(revert)
    }

    /** While a brush panel is open, a drag on the image adds a stroke of the current brush. */
    private fun drawWithBrush(width: Int, height: Int, event: MotionEvent): Boolean {
        if (menu.currentPanel() !is BrushToolPanel || width == 0 || height == 0) return false
        val brush = stateHandler[BrushSettings::class]
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            brush.layerContent.add(BrushStroke(brush.brushColor, brush.brushSize, brush.brushHardness))
        }
        brush.layerContent.lastOrNull()?.points?.apply { add(event.x / width); add(event.y / height) }
        if (event.actionMasked == MotionEvent.ACTION_UP) showImage()
        return true
    }

    private fun showImage() = imageView.setImageBitmap(render())

    /** The source with every edit applied, at the source's size. */
    private fun render(): Bitmap? {
        val src = source ?: return null
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val (w, h) = src.width.toFloat() to src.height.toFloat()
        val matrix = ColorMatrix()
        stateHandler[FilterSettings::class].colorMatrix?.let { matrix.postConcat(ColorMatrix(it)) }
        val adjustments = stateHandler[ColorAdjustmentSettings::class]
        matrix.postConcat(ColorMatrix().apply { setSaturation(1f + adjustments.saturation) })
        val scale = (1f + adjustments.contrast) * Math.pow(2.0, adjustments.exposure.toDouble()).toFloat()
        val shift = adjustments.brightness * 255f + (1f - (1f + adjustments.contrast)) * 128f
        matrix.postConcat(ColorMatrix(floatArrayOf(scale, 0f, 0f, 0f, shift, 0f, scale, 0f, 0f, shift, 0f, 0f, scale, 0f, shift, 0f, 0f, 0f, 1f, 0f)))
        canvas.drawBitmap(src, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        stateHandler[BrushSettings::class].layerContent.forEach { stroke ->
            val path = Path()
            stroke.points.chunked(2).forEachIndexed { i, (x, y) -> if (i == 0) path.moveTo(x * w, y * h) else path.lineTo(x * w, y * h) }
            canvas.drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = stroke.color; style = Paint.Style.STROKE; strokeWidth = stroke.size * min(w, h)
                strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
            })
        }
        stateHandler[LayerListSettings::class].layers.forEach { layer ->
            when (layer) {
                is TextLayerSettings -> canvas.drawText(layer.config.text, layer.x * w, layer.y * h, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = layer.config.color; textSize = h / 8; textAlign = Paint.Align.CENTER
                    layer.config.fontAsset?.typeface?.let { typeface = it }
                })
                is ImageStickerLayer -> layer.asset.source.getBitmap()?.let { sticker ->
                    val size = min(w, h) / 3
                    canvas.drawBitmap(sticker, null, android.graphics.RectF(layer.x * w - size / 2, layer.y * h - size / 2, layer.x * w + size / 2, layer.y * h + size / 2), null)
                }
            }
        }
        return out
    }

    private fun export() {
        val image = render() ?: return
        val file = File(cacheDir, "imgly_export_${System.currentTimeMillis()}.png")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val result = EditorResult(intent.data, Uri.fromFile(file))
        if (!t0(result)) {
            setResult(Activity.RESULT_OK, Intent().setData(result.resultUri))
            finish()
        }
    }
}
