/*
 * Holds the main menu configuration: the tool list, the quick option bar and whether the editor
 * runs in single tool mode. onCreate first swaps the video-only quick toggles for spaces when the
 * product is not VESDK. If no tools are configured, it then fills toolList with a default tool for
 * each enabled feature whose panel class can be loaded. Last, it calls applyInitialTool, which
 * writes the single tool id, or null, into UiStateMenu. setToolList calls applyInitialTool again,
 * so UiStateMenu follows any later change to the tool list. singleToolMode is derived each time it
 * is read from singleToolUse, the list size and an allow set of tool ids.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import ly.img.android.EditorProduct
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigMainMenu(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

    /**
     * Private and read-only here: it is exposed through initialTool and checked in
     * applyInitialTool.
     */
    private val initialToolValue: String? by ImglySettings.PropertyDelegate<String?>(
        null,
        String::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    val initialTool: String?
        get() = initialToolValue

    /**
     * Empty by default, and an empty list is the condition under which onCreate adds the default
     * tools.
     */
    val toolList by ImglySettings.PropertyDelegate(
        DataSourceIdItemList<ToolItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Reads singleToolMode at call time, so the id it writes always matches the current toolList.
     * first() is only reached when singleToolMode holds, and that requires exactly one item, so it
     * cannot run on an empty list.
     */
    private fun applyInitialTool() {
        getStateModel(UiStateMenu::class).setSingleToolId(
            if (singleToolMode) toolList.first().id else null
        )

        if (initialToolValue != null) {
            Log.w("IMG.LY", "Initial tool is ignored while in single tool mode")
        }
    }

    /**
     * Must re-run applyInitialTool because single tool mode depends on the list contents. For
     * example, with singleToolUse true, setting the list to just "imgly_tool_filter" makes
     * UiStateMenu receive "imgly_tool_filter". Setting two tools makes it receive null.
     */
    fun setToolList(toolList: List<ToolItem>) {
        this.toolList.setAll(toolList)
        applyInitialTool()
    }

    /**
     * Defaults to true, so a one-item list of an allowed tool enters single tool mode with no
     * further setting.
     */
    val singleToolUse: Boolean by ImglySettings.PropertyDelegate(
        true,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Only these ids can trigger single tool mode. A one-item list holding "imgly_tool_text" or
     * "imgly_tool_frame" keeps the normal menu.
     */
    private val singleToolAllowed = setOf(
        "imgly_tool_composition"
        , "imgly_tool_trim"
        , "imgly_tool_transform"
        , "imgly_tool_filter"
        , "imgly_tool_adjustment"
        , "imgly_tool_focus"
        , "imgly_tool_overlay"
        , "imgly_tool_brush"
    )

    /**
     * The && chain short-circuits. With an empty list, the size check fails before first() is
     * called, so the getter returns false instead of throwing.
     */
    val singleToolMode: Boolean
        get() = singleToolUse && toolList.size == 1 && singleToolAllowed
            .contains(toolList.first().id)

    /**
     * The items are passed as three groups: the background-removal toggle with the mute toggle,
     * then the play/pause toggle, then undo and redo. The toggles with ids 3 and 2 are the ones
     * onCreate replaces outside the video editor.
     */
    val quickOptionsList by ImglySettings.PropertyDelegate(
        DataSourceArrayList<OptionItem>().apply {
            SpaceItem.fillListSpacedByGroups(
                list = this,
                groups = listOf(
                    listOf(
                        ToggleOption(
                            4, ly.img.android.pesdk.ui.R.color.imgly_color_primary
                            , ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_bgremoval)
                        ), ToggleOption(
                            3, ly.img.android.pesdk.ui.R.color.imgly_color_accent,
                            ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_mute_unmute)
                        )
                    ), listOf(
                        ToggleOption(
                            2, ly.img.android.pesdk.ui.R.color.imgly_color_accent
                            , ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_play_pause_option)
                        )
                    ), listOf(
                        HistoryOption(
                            0
                            , ly.img.android.pesdk.ui.R.drawable.imgly_icon_undo
                            , false
                        )
                        , HistoryOption(
                            1
                            , ly.img.android.pesdk.ui.R.drawable.imgly_icon_redo
                            , false
                        )
                    )
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Public clone that delegates to the ImglySettings implementation.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * The steps run in a fixed order. Trimming quick options, then adding default tools, then
     * applying single tool mode. applyInitialTool must come last because single tool mode is
     * decided from the final toolList.
     */
    override fun onCreate() {
        super.onCreate()

        // replace the mute and play/pause toggles by spaces outside of the video editor
        if (getProduct() != EditorProduct.VESDK)
            // Replacing by index keeps the list size unchanged, so the 0 until size range stays
            // valid for the whole loop.
            for (index in 0 until quickOptionsList.size) {
                val item = quickOptionsList[index]
                if (item.optionId == 3 || item.optionId == 2)
                    quickOptionsList[index] = SpaceItem()
            }

        /*
         * Add the default tools of all available modules when no tools are configured.
         * Referencing a panel class throws NoClassDefFoundError if its module is missing.
         */
        if (toolList.size == 0) {

            // Video tools are added before the shared photo tools, so in VESDK they come first in
            // list order.
            if (getProduct() == EditorProduct.VESDK) {
                // Records whether composition made it into the list. Trim is only offered when it
                // did not.
                var addedComposition = false
                if (hasFeature(Feature.COMPOSITION)) {
                    try {
                        // The class reference comes before add, so if it throws nothing is added.
                        // The empty catch then moves on to the next feature. The same pattern
                        // repeats for every tool below.
                        VideoCompositionToolPanel::class.java
                        toolList.add(
                            ToolItem(
                                "imgly_tool_composition",
                                R.string.vesdk_video_composition_title_name,
                                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_composition)
                            )
                        )
                        addedComposition = true
                    }
                    catch (e: NoClassDefFoundError) {
                    }

                }
                // Example: if both COMPOSITION and TRIM are enabled and the composition panel
                // loads, only composition is added. If the composition panel fails to load,
                // addedComposition stays false and trim is tried.
                if (hasFeature(Feature.TRIM) && !addedComposition) {
                    try {
                        VideoTrimToolPanel::class.java
                        toolList.add(
                            ToolItem(
                                "imgly_tool_trim",
                                ly.img.android.pesdk.ui.timeline.R.string.vesdk_video_trim_title_name,
                                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_trim)
                            )
                        )
                    }
                    catch (e: NoClassDefFoundError) {
                    }

                }
                // Audio does not depend on the composition flag and is tried whenever the AUDIO
                // feature is enabled.
                if (hasFeature(Feature.AUDIO)) {
                    try {
                        AudioOverlayOptionsToolPanel::class.java
                        toolList.add(
                            ToolItem(
                                "imgly_tool_audio_overlay_options",
                                ly.img.android.pesdk.ui.audio_composition.R.string.vesdk_audio_composition_title_name,
                                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_audio_overlay)
                            )
                        )
                    }
                    catch (e: NoClassDefFoundError) {
                    }

                }
            }
            // From here the checks run for every product. Each tool is appended in the order of
            // these blocks.
            if (hasFeature(Feature.TRANSFORM)) {
                try {
                    TransformToolPanel::class.java
                    toolList.add(
                        ToolItem(
                            "imgly_tool_transform",
                            ly.img.android.pesdk.ui.transform.R.string.pesdk_transform_title_name,
                            ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_transform)
                        )
                    )
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.FILTER)) {
                try {
                    FilterToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_filter", ly.img.android.pesdk.ui.filter.R.string.pesdk_filter_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_filter)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.ADJUSTMENTS)) {
                try {
                    AdjustmentToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_adjustment", ly.img.android.pesdk.ui.adjustment.R.string.pesdk_adjustment_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_adjust)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.FOCUS)) {
                try {
                    FocusToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_focus", ly.img.android.pesdk.ui.focus.R.string.pesdk_focus_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_focus)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            // The id added here is "imgly_tool_sticker_selection", which is not in
            // singleToolAllowed.
            if (hasFeature(Feature.STICKER)) {
                try {
                    StickerToolPanel::class.java
                    toolList.add(
                        ToolItem(
                            "imgly_tool_sticker_selection",
                            ly.img.android.pesdk.ui.sticker.R.string.pesdk_sticker_title_name,
                            ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_sticker)
                        )
                    )
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.TEXT)) {
                try {
                    TextToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_text", ly.img.android.pesdk.ui.text.R.string.pesdk_text_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_text)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.TEXT_DESIGN)) {
                try {
                    TextDesignToolPanel::class.java
                    toolList.add(
                        ToolItem(
                            "imgly_tool_text_design",
                            ly.img.android.pesdk.ui.text_design.R.string.pesdk_text_design_title_name,
                            ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_text_design)
                        )
                    )
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.OVERLAY)) {
                try {
                    OverlayToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_overlay", ly.img.android.pesdk.ui.overlay.R.string.pesdk_overlay_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_overlay)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            if (hasFeature(Feature.FRAME)) {
                try {
                    FrameOptionToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_frame", ly.img.android.pesdk.ui.frame.R.string.pesdk_frame_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_frame)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
            // Brush is the last default tool appended. It is in singleToolAllowed, so a list left
            // with only brush would enter single tool mode.
            if (hasFeature(Feature.BRUSH)) {
                try {
                    BrushToolPanel::class.java
                    toolList.add(ToolItem("imgly_tool_brush", ly.img.android.pesdk.ui.brush.R.string.pesdk_brush_title_name, ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_tool_brush)))
                }
                catch (e: NoClassDefFoundError) {
                }

            }
        }

        /*
         * Apply single tool mode
         */
        applyInitialTool()
    }

    /**
     * Returns a constant false for this settings class.
     */
    override fun isRevertible(): Boolean = false

    companion object {
        /**
         * Names the transform tool id, which is also one of the singleToolAllowed entries.
         */
        val defaultTool = "imgly_tool_transform"

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu {
                return UiConfigMainMenu(source)
            }

            override fun newArray(size: Int): Array<UiConfigMainMenu?> {
                return arrayOfNulls(size)
            }
        }
    }
}
