// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.creatorsstudio.a_2
import ly.img.android.pesdk.ui.model.data.PanelData
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.AdjustOption
import ly.img.android.pesdk.ui.panels.item.BrushColorOption
import ly.img.android.pesdk.ui.panels.item.BrushOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/** The tools the editor knows, by id. */
object UiState {
    private val panels = LinkedHashMap<String, PanelData>()
    /** The tool of this id, or null. */
    @JvmStatic fun c(id: String): PanelData? = panels[id]
    /** Adds a tool. */
    @JvmStatic fun a(panelData: PanelData) { panels[panelData.id] = panelData }
    /** Adds a tool, or replaces the one of its id. */
    @JvmStatic fun d(panelData: PanelData) { panels[panelData.id] = panelData }
    /** The ids of the tools, in the order they were added. */
    @JvmStatic fun ids(): List<String> = panels.keys.toList()
}

/** The open tools, the first one at the bottom, and the editor's header buttons. */
class UiStateMenu : ImglyState() {
    class ToolEntry(@JvmField val panel: AbstractToolPanel, @JvmField val panelClass: Class<out AbstractToolPanel>, val id: String)

    interface Listener { fun onToolOpened(entry: ToolEntry); fun onToolClosed(entry: ToolEntry, revert: Boolean) }
    var listener: Listener? = null
    val stack = ArrayList<ToolEntry>()
    /** Checks the text of a text tool before it is taken. */
    var textValidator: a_2? = null
        private set
    var acceptEnabled = true; var cancelEnabled = true; var backEnabled = true
    var isEditing = false
    fun b0(validator: a_2?) { textValidator = validator }
    fun X(enable: Boolean) { acceptEnabled = enable }
    fun Y(enable: Boolean) { backEnabled = enable }
    fun Z(enable: Boolean) { cancelEnabled = enable }

    val currentStackEntry: ToolEntry? get() = stack.lastOrNull()
    fun currentPanelInfo(): ToolEntry = stack.last()
    fun currentPanel(): AbstractToolPanel? = currentStackEntry?.panel
    fun y(): AbstractToolPanel? = currentPanel()
    val currentToolId: String? get() = currentStackEntry?.id
    val selectedToolId: String? get() = currentToolId
    /** The entry that opened this panel's entry. */
    fun getToolEntry(panel: AbstractToolPanel): ToolEntry? {
        val index = stack.indexOfFirst { it.panel === panel }
        return if (index > 0) stack[index - 1] else null
    }

    /** Opens the tool of this id over the open ones. */
    fun openTool(id: String) {
        val data = UiState.c(id) ?: return
        val panel = data.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
        val entry = ToolEntry(panel, data.panelClass, id)
        stack.add(entry)
        listener?.onToolOpened(entry)
    }
    fun openMenu(id: String) = openTool(id)
    /** Closes the top tool, keeping (or reverting) its changes. */
    fun closeTool(revert: Boolean) {
        if (stack.isEmpty()) return
        val entry = stack.removeAt(stack.size - 1)
        listener?.onToolClosed(entry, revert)
    }
}

/** What a new text starts with. */
class UiStateText : ImglyState() {
    var fontId: String? = null
    var textColor = Color.BLACK
    var backgroundColor = Color.TRANSPARENT
    var alignment: Paint.Align = Paint.Align.CENTER
    fun setTextAlign(align: Paint.Align) { alignment = align }
}

/** The brush tool's options. */
class UiConfigBrush : ImglySettings() {
    val optionList = DataSourceArrayList<BrushOption>().apply {
        add(BrushOption(1, brushui.R.string.imgly_brush_option_size))
        add(BrushOption(5, brushui.R.string.imgly_brush_option_hardness))
        add(BrushColorOption(4, Color.BLACK))
    }
    val quickOptionList = DataSourceArrayList<OptionItem>()
    val colorList = DataSourceArrayList<ColorItem>().apply {
        listOf(Color.BLACK, Color.WHITE, Color.RED, Color.BLUE).forEach { add(ColorItem(0, ColorAsset(it))) }
    }
    val defaultBrushColor = Color.BLACK
    val minimumSize = 0.01f
    val maximumSize = 0.2f
    val minimumHardness = 0.1f
    val maximumHardness = 1f
}

/** The adjustment tool's options. */
class UiConfigAdjustment : ImglySettings() {
    val adjustOptions = DataSourceArrayList<AdjustOption>().apply {
        add(AdjustOption(7, adjustment.ui.R.string.imgly_adjustment_brightness, null))
        add(AdjustOption(5, adjustment.ui.R.string.imgly_adjustment_contrast, null))
        add(AdjustOption(6, adjustment.ui.R.string.imgly_adjustment_saturation, null))
        add(AdjustOption(10, adjustment.ui.R.string.imgly_adjustment_exposure, null))
    }
    val quickOptions = DataSourceArrayList<OptionItem>()
}

/** The filters a filter list offers: the filter tool's, each with its asset registered. */
class UiConfigFilter : ImglySettings() {
    private val filters = ly.img.android.pesdk.ui.utils.DataSourceIdItemList<AbstractIdItem>()
    override fun onCreate(stateHandler: StateHandler) {
        super.onCreate(stateHandler)
        val assets = stateHandler[AssetConfig::class].Y(FilterAsset::class.java)
        FilterToolPanel.filters.forEach { filters.add(it); assets.g(FilterAsset(it.id, it.colorMatrix)) }
    }
    fun I() = filters
}

/** The theme of the SDK's screens: the app's. */
class UiConfigTheme : ImglySettings() {
    var theme = com.linecorp.caldanor.R.style.Theme_CaldaNor
    fun T() = theme
}
