// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import camera.CameraFacing
import camera.FlashMode
import java.io.File
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.linker.ConfigMap

/** Saved copies of settings, one stack per tool level, for undo and redo. */
class HistoryState : ImglyState() {
    private class Entry(val values: Map<Class<*>, Map<String, Any?>>)
    private val undo = HashMap<Int, ArrayList<Entry>>()
    private val redo = HashMap<Int, ArrayList<Entry>>()
    private val initial = HashMap<Int, Entry>()
    var level = 0

    @Suppress("UNCHECKED_CAST")
    private fun snapshot(types: Array<out Class<*>>) =
        Entry(types.associateWith { stateHandler!!.getSettingsModel(it as Class<Settings<*>>).snapshot() })
    private fun apply(entry: Entry) = entry.values.forEach { (type, v) ->
        @Suppress("UNCHECKED_CAST")
        stateHandler!!.getSettingsModel(type as Class<Settings<*>>).restore(v)
    }
    fun saveInitialSettings(level: Int, types: Array<out Class<*>>) { initial[level] = snapshot(types) }
    fun saveSettings(level: Int, types: Array<out Class<*>>) {
        undo.getOrPut(level) { ArrayList() }.add(snapshot(types)); redo.remove(level)
    }
    fun restoreSettings(level: Int, types: Array<out Class<*>>) {}
    fun revertToLevel(level: Int) { initial[level - 1]?.let(::apply) }
    fun canUndo(level: Int) = (undo[level]?.size ?: 0) > 1
    fun canRedo(level: Int) = (redo[level]?.size ?: 0) > 0
    fun hasUndoState(level: Int) = canUndo(level)
    fun hasRedoState(level: Int) = canRedo(level)
    fun undo(level: Int) {
        val stack = undo[level] ?: return
        if (stack.size < 2) return
        redo.getOrPut(level) { ArrayList() }.add(stack.removeAt(stack.size - 1)); apply(stack.last())
    }
    fun redo(level: Int) {
        val entry = redo[level]?.removeLastOrNull() ?: return
        undo.getOrPut(level) { ArrayList() }.add(entry); apply(entry)
    }
}

/** The stage the image is shown on. */
class EditorShowState : ImglyState() {
    var stageOverlapping = -1
    val visibleStageRect = Rect(0, 0, 1000, 1000)
    val scale = 1f
}

/** One layer of the edited image. */
abstract class AbsLayerSettings : ImglySettings() {
    var isSelected = false
    open fun updateLayer() {}
}

/** The layers of the edited image, bottom first. */
class LayerListSettings : ImglySettings() {
    val layers = ArrayList<AbsLayerSettings>()
    var selectedLayer: AbsLayerSettings? = null
    val selected get() = selectedLayer
    override fun snapshot(): Map<String, Any?> = mapOf("layers" to ArrayList(layers))
    @Suppress("UNCHECKED_CAST")
    override fun restore(state: Map<String, Any?>) { layers.clear(); layers.addAll(state["layers"] as List<AbsLayerSettings>) }
    fun addLayer(layer: AbsLayerSettings) { layers.add(layer); selectedLayer = layer }
    fun removeLayer(layer: AbsLayerSettings) { layers.remove(layer); if (selectedLayer === layer) selectedLayer = null }
    fun deleteLayer(layer: AbsLayerSettings) = removeLayer(layer)
    fun selectLayer(layer: AbsLayerSettings?) { selectedLayer = layer }
    fun bringToFront(layer: AbsLayerSettings) { layers.remove(layer); layers.add(layer) }
    fun isTopLayer(layer: AbsLayerSettings?) = layers.lastOrNull() === layer
    fun isLayerFront(layer: AbsLayerSettings?) = isTopLayer(layer)
}

/** One brush stroke: its points (0..1 of the image), colour, size (0..1 of the image's shorter side) and hardness. */
class BrushStroke(val color: Int, val size: Float, val hardness: Float) {
    val points = ArrayList<Float>()
}

/** The brush layer: its strokes and the brush that the next stroke uses. */
class BrushSettings : ImglySettings() {
    var brushColor = Color.BLACK
    var brushSize = 0.05f
    var brushHardness = 0.5f
    var editMode = false
    val layerContent = ArrayList<BrushStroke>()
    override fun snapshot(): Map<String, Any?> = mapOf("strokes" to ArrayList(layerContent))
    @Suppress("UNCHECKED_CAST")
    override fun restore(state: Map<String, Any?>) { layerContent.clear(); layerContent.addAll(state["strokes"] as List<BrushStroke>) }
    fun hasActiveLayer() = layerContent.isNotEmpty()
    fun bringToFront() {}
}

/** Colour adjustments, each 0 when unchanged (-1..1). */
class ColorAdjustmentSettings : ImglySettings() {
    var brightness = 0f; var contrast = 0f; var saturation = 0f; var exposure = 0f
    var gamma = 1f; var clarity = 0f; var shadow = 0f; var highlight = 0f
    var blacks = 0f; var whites = 0f; var temperature = 0f; var sharpness = 0f
    override fun snapshot(): Map<String, Any?> = listOf(brightness, contrast, saturation, exposure, gamma, clarity,
        shadow, highlight, blacks, whites, temperature, sharpness).withIndex().associate { "${it.index}" to it.value }
    override fun restore(state: Map<String, Any?>) {
        val v = (0 until 12).map { state["$it"] as Float }
        brightness = v[0]; contrast = v[1]; saturation = v[2]; exposure = v[3]; gamma = v[4]; clarity = v[5]
        shadow = v[6]; highlight = v[7]; blacks = v[8]; whites = v[9]; temperature = v[10]; sharpness = v[11]
    }
    fun reset() = restore((0 until 12).associate { "$it" to if (it == 4) 1f else 0f })
}

/** The filter of the image: a colour matrix (4x5), or none; the filter asset chosen last and its intensity. */
class FilterSettings : ImglySettings() {
    var colorMatrix: FloatArray? = null
    private var filter = FilterAsset.NONE
    var intensity = 1f
    fun T() = filter
    fun Y(filter: FilterAsset) { this.filter = filter; colorMatrix = filter.colorMatrix }
    fun b0(intensity: Float) { this.intensity = intensity }
    override fun snapshot(): Map<String, Any?> = mapOf("matrix" to colorMatrix)
    override fun restore(state: Map<String, Any?>) { colorMatrix = state["matrix"] as FloatArray? }
}

class TransformSettings : ImglySettings() {
    val angle = 0f
}

/** The assets the editor knows, by type. */
class AssetConfig : ImglyState() {
    private val maps = HashMap<Class<*>, ConfigMap<*>>()
    @Suppress("UNCHECKED_CAST")
    fun <T : AbstractAsset> Y(type: Class<T>): ConfigMap<T> = maps.getOrPut(type) { ConfigMap(type) } as ConfigMap<T>
    fun <T : AbstractAsset> getAssetMap(type: Class<T>) = Y(type)
    fun <T : AbstractAsset> getAssetList(type: Class<T>): ConfigMap<T> = Y(type)
    fun <T : AbstractAsset> getAssetById(type: Class<T>, id: String?): T? = Y(type).i(id)
}

/** The image an editor loads. */
class LoadSettings : ImglySettings() {
    val source get() = values["source"] as Uri?
    fun U(source: Uri?) { values["source"] = source }
}

/** Whether an export is running. */
class ProgressState : ImglyState() {
    var isExporting = false
    fun A() { isExporting = false }
}

/** The state of an editor's saving. */
class EditorSaveState : ImglyState()

/** The camera's settings: whether a picture goes on to the photo editor (off unless set). */
class CameraSettings : ImglySettings() {
    var openEditorAfterCapture = false
    fun U() = openEditorAfterCapture
    /** A new session of the camera, opened and closed with the screen. */
    fun X() = ly.img.android.acs.e_2()
}

/** The camera screen's state: facing, flash and HDR as last chosen, and where a picture goes. */
class CameraState : ImglyState() {
    private var facing = CameraFacing.BACK
    private var flash = FlashMode.OFF
    private var hdr = false
    fun T() = facing
    fun U() = flash
    fun X() = hdr
    fun g0(facing: CameraFacing) { this.facing = facing }
    fun h0(flash: FlashMode) { this.flash = flash }
    fun i0(hdr: Boolean) { this.hdr = hdr }
    /** A new file in the app's cache for the next picture. */
    fun W(): Uri = Uri.fromFile(File(stateHandler!!.context.cacheDir, "camera_${System.currentTimeMillis()}.jpg"))
    /** Runs [ready] once a picture can be stored; the app's own storage needs no permission, so [denied] never runs. */
    fun f0(activity: android.app.Activity, denied: () -> Unit, ready: () -> Unit) = ready()
    // What the screen reports (filter panel closed and opened, pick cancelled, gallery opened, shutter
    // pressed, picture taken) for the SDK's event listeners; nothing in the app listens to them.
    fun Y() {}
    fun Z() {}
    fun b0() {}
    fun c0() {}
    fun d0() {}
    fun e0() {}
}
