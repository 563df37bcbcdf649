/*
 * Builds named analytics events for the editor's top screen by grouping them into nested section
 * objects. Each section is a NamedValue with a fixed string, and its inner events object calls
 * ScreenEvent with the screen name EditorTop.name and that section's name. The event methods pass
 * an action string and, for most of them, an ordered list of parameters to createEvent. Callers
 * get an event by going through the section path, for example
 * EditorTop.FilterModal.FilterModalEvents.undo(...). The object keeps no mutable state and needs
 * no call order.
 */
package app.editor2

import app.editor2.FilterType2 as AdjustmentType
import analytics2.AdjustmentTypeParam
import analytics2.BaseEvent
import analytics2.BrushTypeParam
import analytics2.DurationParam
import analytics2.FilterCategoryParam
import analytics2.FilterNameParam
import analytics2.FontIdParam
import analytics2.IsNewParam
import analytics2.MediaType2 as MediaType
import analytics2.ModalSource
import analytics2.NamedValue
import analytics2.Orientation
import analytics2.ScreenActionEvent
import analytics2.ScreenEvent
import analytics2.StickerType2 as StickerType
import analytics2.TutorialType
import analytics2.TutorialTypeParam
import analytics2.UserAction
import analytics2.ValueProvider

/**
 * The root of the tree: its name is the first ScreenEvent argument in every section below, and
 * withMedia at the bottom builds the screen's own view event.
 */
object EditorTop : BaseEvent("editor_top") {
    /**
     * The section string here is the same literal "editor_top" that is given to BaseEvent for the
     * screen, so top-bar events carry that string as both screen and section.
     */
    object EditorTopBar : NamedValue("editor_top") {
        /**
         * The nested object is not inner, so the unqualified name in the supertype call resolves
         * to the enclosing EditorTopBar section, not to the events object itself.
         */
        object EditorTopBarEvents : ScreenEvent(EditorTop.name, name) {
            /**
             * The parameter list keeps the argument order, media type then sticker type, and most
             * methods in this file use that pair in that order.
             */
            fun back(mediaType: MediaType, stickerType: StickerType) =
                createEvent("back", listOf(mediaType, stickerType))

            /**
             * The image-management actions (add, delete, swap and the three select variants) pass
             * only an action string and no parameter list.
             */
            fun addImage() = createEvent("add_image")

            fun deleteImage() = createEvent("delete_image")

            fun swap() = createEvent("swap")

            fun selectOne() = createEvent("select_one")

            fun selectFrame() = createEvent("select_frame")

            fun selectAll() = createEvent("select_all")

            fun crop(mediaType: MediaType, stickerType: StickerType) =
                createEvent("crop", listOf(mediaType, stickerType))

            fun brush(mediaType: MediaType, stickerType: StickerType) =
                createEvent("brush", listOf(mediaType, stickerType))

            fun adjustment(mediaType: MediaType, stickerType: StickerType) =
                createEvent("adjustment", listOf(mediaType, stickerType))

            fun shapeMask(mediaType: MediaType, stickerType: StickerType) =
                createEvent("shape_mask", listOf(mediaType, stickerType))

            fun filter(mediaType: MediaType, stickerType: StickerType) =
                createEvent("filter", listOf(mediaType, stickerType))

            /**
             * The Kotlin name is camel case while the logged string is "obdenex" with no
             * underscore, matching the "obdenex_modal" section name.
             */
            fun obdeNex(mediaType: MediaType, stickerType: StickerType) =
                createEvent("obdenex", listOf(mediaType, stickerType))

            fun decosticker(mediaType: MediaType, stickerType: StickerType) =
                createEvent("decosticker", listOf(mediaType, stickerType))

            fun text(mediaType: MediaType, stickerType: StickerType) =
                createEvent("text", listOf(mediaType, stickerType))

            /**
             * Only the media type is sent here. This matches the DetailSettingsModal section
             * further down, where no method takes a sticker type.
             */
            fun detailSettings(mediaType: MediaType) =
                createEvent("detail_settings", listOf(mediaType))

            /**
             * This is the only top-bar event with three parameters, and the ModalSource goes first
             * in the list, ahead of the media and sticker types.
             */
            fun compareWithOriginal(modalSource: ModalSource, mediaType: MediaType, stickerType: StickerType) =
                createEvent("compare_with_original", listOf(modalSource, mediaType, stickerType))

            /**
             * This logs the action "duration" under the top-bar section. The separate
             * DurationPanel section has its own section name, "duration_panel", and also logs an
             * action named "duration", so the section name is what tells the two apart.
             */
            fun durationPanel() = createEvent("duration")

            fun save(mediaType: MediaType, stickerType: StickerType) =
                createEvent("save", listOf(mediaType, stickerType))
        }
    }

    /**
     * These are error-dialog events. Each one takes the same media and sticker pair as the top-bar
     * actions.
     */
    object EditorTopDialog : NamedValue("editor_top_dialog") {
        object EditorTopDialogEvents : ScreenEvent(EditorTop.name, name) {
            fun missingSource(mediaType: MediaType, stickerType: StickerType) =
                createEvent("missing_source", listOf(mediaType, stickerType))

            fun exceedFileSize(mediaType: MediaType, stickerType: StickerType) =
                createEvent("exceed_file_size", listOf(mediaType, stickerType))

            fun unableToSave(mediaType: MediaType, stickerType: StickerType) =
                createEvent("unable_to_save", listOf(mediaType, stickerType))
        }
    }

    object ElementLayerAction : NamedValue("element_layer_action") {
        object ElementLayerActionEvents : ScreenEvent(EditorTop.name, name) {
            fun flip(mediaType: MediaType, stickerType: StickerType) =
                createEvent("flip", listOf(mediaType, stickerType))

            /**
             * The target Orientation is added as a third, trailing list element after the usual
             * media and sticker pair.
             */
            fun textOrientationSwitching(mediaType: MediaType, stickerType: StickerType, toOrientation: Orientation) =
                createEvent("text_orientation_switching", listOf(mediaType, stickerType, toOrientation))

            fun delete(mediaType: MediaType, stickerType: StickerType) =
                createEvent("delete", listOf(mediaType, stickerType))

            fun tintColor(mediaType: MediaType, stickerType: StickerType) =
                createEvent("tint_color", listOf(mediaType, stickerType))
        }
    }

    /**
     * Both tutorial events wrap the TutorialType in TutorialTypeParam before listing it, while the
     * media and sticker types go into the same list unwrapped.
     */
    object Tutorial : NamedValue("tutorial") {
        object TutorialEvents : ScreenEvent(EditorTop.name, name) {
            fun skip(tutorialType: TutorialType, mediaType: MediaType, stickerType: StickerType) =
                createEvent("skip", listOf(TutorialTypeParam(tutorialType), mediaType, stickerType))

            fun confirm(tutorialType: TutorialType, mediaType: MediaType, stickerType: StickerType) =
                createEvent("confirm", listOf(TutorialTypeParam(tutorialType), mediaType, stickerType))
        }
    }

    /**
     * This is the only section built on ScreenActionEvent instead of ScreenEvent.
     */
    object ReorderImage : NamedValue("reorder_image") {
        object ReorderImageEvents : ScreenActionEvent(EditorTop.name, name) {
            /**
             * The action here is the UserAction.DRAG constant instead of a string literal, and no
             * parameter list is passed.
             */
            fun drag() = createEvent(UserAction.DRAG)
        }
    }

    /**
     * Several action strings here ("finish", "undo", "redo", "clear") are repeated in the
     * adjustment and brush modals. The section name passed to ScreenEvent is the only thing that
     * separates them.
     */
    object FilterModal : NamedValue("filter_modal") {
        object FilterModalEvents : ScreenEvent(EditorTop.name, name) {
            fun finish(mediaType: MediaType, stickerType: StickerType) =
                createEvent("finish", listOf(mediaType, stickerType))

            fun undo(mediaType: MediaType, stickerType: StickerType) =
                createEvent("undo", listOf(mediaType, stickerType))

            fun redo(mediaType: MediaType, stickerType: StickerType) =
                createEvent("redo", listOf(mediaType, stickerType))

            /**
             * The filter name is taken as a plain String and wrapped in FilterNameParam. The
             * method itself does no checks on it, so an empty name is passed on unchanged.
             */
            fun selectFilter(filterName: String, mediaType: MediaType, stickerType: StickerType) =
                createEvent("select_filter", listOf(FilterNameParam(filterName), mediaType, stickerType))

            /**
             * The category name is wrapped in FilterCategoryParam the same way, and also without
             * any check.
             */
            fun filterCategory(filterCategoryName: String, mediaType: MediaType, stickerType: StickerType) =
                createEvent("filter_category", listOf(FilterCategoryParam(filterCategoryName), mediaType, stickerType))

            fun clear(mediaType: MediaType, stickerType: StickerType) =
                createEvent("clear", listOf(mediaType, stickerType))
        }
    }

    object AdjustmentModal : NamedValue("adjustment_modal") {
        object AdjustmentModalEvents : ScreenEvent(EditorTop.name, name) {
            fun finish(mediaType: MediaType, stickerType: StickerType) =
                createEvent("finish", listOf(mediaType, stickerType))

            fun undo(mediaType: MediaType, stickerType: StickerType) =
                createEvent("undo", listOf(mediaType, stickerType))

            fun redo(mediaType: MediaType, stickerType: StickerType) =
                createEvent("redo", listOf(mediaType, stickerType))

            fun clear(mediaType: MediaType, stickerType: StickerType) =
                createEvent("clear", listOf(mediaType, stickerType))

            /**
             * AdjustmentType is the import alias for FilterType2 from this package. The logged
             * action is "adjustment_type", while the Kotlin method is called byAdjustmentType.
             */
            fun byAdjustmentType(adjustmentType: AdjustmentType, mediaType: MediaType, stickerType: StickerType) =
                createEvent("adjustment_type", listOf(AdjustmentTypeParam(adjustmentType), mediaType, stickerType))
        }
    }

    /**
     * Each shape has its own action string instead of a shape parameter, so adding a shape means
     * adding a new method and a new string here.
     */
    object ShapeMaskModal : NamedValue("shape_mask_modal") {
        object ShapeMaskModalEvents : ScreenEvent(EditorTop.name, name) {
            fun circle(mediaType: MediaType, stickerType: StickerType) =
                createEvent("circle", listOf(mediaType, stickerType))

            /**
             * The Alt suffix in the Kotlin name becomes a trailing "2" in the logged string. In
             * this example, circleAlt logs "circle2".
             */
            fun circleAlt(mediaType: MediaType, stickerType: StickerType) =
                createEvent("circle2", listOf(mediaType, stickerType))

            fun square(mediaType: MediaType, stickerType: StickerType) =
                createEvent("square", listOf(mediaType, stickerType))

            fun squareAlt(mediaType: MediaType, stickerType: StickerType) =
                createEvent("square2", listOf(mediaType, stickerType))

            fun rectangle(mediaType: MediaType, stickerType: StickerType) =
                createEvent("rectangle", listOf(mediaType, stickerType))

            fun rectangleAlt(mediaType: MediaType, stickerType: StickerType) =
                createEvent("rectangle2", listOf(mediaType, stickerType))

            fun heart(mediaType: MediaType, stickerType: StickerType) =
                createEvent("heart", listOf(mediaType, stickerType))

            fun heartAlt(mediaType: MediaType, stickerType: StickerType) =
                createEvent("heart2", listOf(mediaType, stickerType))

            fun star(mediaType: MediaType, stickerType: StickerType) =
                createEvent("star", listOf(mediaType, stickerType))

            /**
             * Star and jaggy have no Alt variant, unlike circle, square, rectangle and heart.
             */
            fun jaggy(mediaType: MediaType, stickerType: StickerType) =
                createEvent("jaggy", listOf(mediaType, stickerType))

            fun close(mediaType: MediaType, stickerType: StickerType) =
                createEvent("close", listOf(mediaType, stickerType))
        }
    }

    object BrushModal : NamedValue("brush_modal") {
        object BrushModalEvents : ScreenEvent(EditorTop.name, name) {
            fun finish(mediaType: MediaType, stickerType: StickerType) =
                createEvent("finish", listOf(mediaType, stickerType))

            fun undo(mediaType: MediaType, stickerType: StickerType) =
                createEvent("undo", listOf(mediaType, stickerType))

            fun redo(mediaType: MediaType, stickerType: StickerType) =
                createEvent("redo", listOf(mediaType, stickerType))

            fun clear(mediaType: MediaType, stickerType: StickerType) =
                createEvent("clear", listOf(mediaType, stickerType))

            fun close(mediaType: MediaType, stickerType: StickerType) =
                createEvent("close", listOf(mediaType, stickerType))

            /**
             * The brush type is accepted as any ValueProvider and wrapped in BrushTypeParam, so it
             * is not limited to a single enum type at this signature.
             */
            fun byBrushType(brushType: ValueProvider, mediaType: MediaType, stickerType: StickerType) =
                createEvent("brush_type", listOf(BrushTypeParam(brushType), mediaType, stickerType))
        }
    }

    object InputTextModal : NamedValue("input_text_modal") {
        object InputTextModalEvents : ScreenEvent(EditorTop.name, name) {
            fun cancel(mediaType: MediaType, stickerType: StickerType) =
                createEvent("cancel", listOf(mediaType, stickerType))

            fun finish(mediaType: MediaType, stickerType: StickerType) =
                createEvent("finish", listOf(mediaType, stickerType))
        }
    }

    /**
     * Only fontDownload carries a font identifier. fontItem logs the selection with just the media
     * and sticker pair.
     */
    object FontListModal : NamedValue("font_list_modal") {
        object FontListModalEvents : ScreenEvent(EditorTop.name, name) {
            fun fontItem(mediaType: MediaType, stickerType: StickerType) =
                createEvent("font_item", listOf(mediaType, stickerType))

            fun close(mediaType: MediaType, stickerType: StickerType) =
                createEvent("close", listOf(mediaType, stickerType))

            /**
             * The raw Int id is wrapped in FontIdParam and placed first in the list.
             */
            fun fontDownload(fontId: Int, mediaType: MediaType, stickerType: StickerType) =
                createEvent("font_download", listOf(FontIdParam(fontId), mediaType, stickerType))
        }
    }

    /**
     * The section string "obdenex_modal" is spelled out by hand and is not derived from the
     * top-bar "obdenex" action.
     */
    object ObdeNexModal : NamedValue("obdenex_modal") {
        object ObdeNexModalEvents : ScreenEvent(EditorTop.name, name) {
            fun category(mediaType: MediaType, stickerType: StickerType) =
                createEvent("category", listOf(mediaType, stickerType))

            /**
             * Unlike the other typed parameters in this file, the IsNewParam arrives already built
             * from the caller and is placed first in the list without being wrapped here.
             */
            fun obdeNex(isNewObdeNexParam: IsNewParam, mediaType: MediaType, stickerType: StickerType) =
                createEvent("obdenex", listOf(isNewObdeNexParam, mediaType, stickerType))

            fun history(mediaType: MediaType, stickerType: StickerType) =
                createEvent("history", listOf(mediaType, stickerType))

            fun close(mediaType: MediaType, stickerType: StickerType) =
                createEvent("close", listOf(mediaType, stickerType))
        }
    }

    /**
     * The decosticker modal shares the "history" and "close" action strings with the obdenex modal
     * above, and only the section names tell them apart.
     */
    object DecoStickerModal : NamedValue("decosticker_modal") {
        object DecoStickerModalEvents : ScreenEvent(EditorTop.name, name) {
            fun mySticker(mediaType: MediaType, stickerType: StickerType) =
                createEvent("my_sticker", listOf(mediaType, stickerType))

            /**
             * This has the same action string as the top-bar decosticker event. The two are told
             * apart only by their section, "decosticker_modal" versus "editor_top".
             */
            fun decosticker(mediaType: MediaType, stickerType: StickerType) =
                createEvent("decosticker", listOf(mediaType, stickerType))

            fun decoStickerCategories(mediaType: MediaType, stickerType: StickerType) =
                createEvent("decosticker_categories", listOf(mediaType, stickerType))

            fun history(mediaType: MediaType, stickerType: StickerType) =
                createEvent("history", listOf(mediaType, stickerType))

            fun close(mediaType: MediaType, stickerType: StickerType) =
                createEvent("close", listOf(mediaType, stickerType))
        }
    }

    /**
     * Only two actions are logged for tint colour selection. The chosen colour is not sent as a
     * parameter.
     */
    object TintColorSelectionModal : NamedValue("tint_color_selection_modal") {
        object TintColorSelectionModalEvents : ScreenEvent(EditorTop.name, name) {
            fun clear(mediaType: MediaType, stickerType: StickerType) =
                createEvent("clear", listOf(mediaType, stickerType))

            fun save(mediaType: MediaType, stickerType: StickerType) =
                createEvent("save", listOf(mediaType, stickerType))
        }
    }

    /**
     * Every method in this section either takes only a media type or takes nothing, and none of
     * them takes a sticker type.
     */
    object DetailSettingsModal : NamedValue("detail_settings_modal") {
        object DetailSettingsModalEvents : ScreenEvent(EditorTop.name, name) {
            /**
             * The loop and quality settings each have a separate action per value instead of one
             * parameter, so the setting's state can be read from the action string alone.
             */
            fun loopOn(mediaType: MediaType) = createEvent("loop_on", listOf(mediaType))

            fun loopOff(mediaType: MediaType) = createEvent("loop_off", listOf(mediaType))

            fun qualityHigh(mediaType: MediaType) = createEvent("quality_high", listOf(mediaType))

            fun qualityMiddle(mediaType: MediaType) = createEvent("quality_middle", listOf(mediaType))

            fun qualityLow(mediaType: MediaType) = createEvent("quality_low", listOf(mediaType))

            /**
             * The smoothness events pass no parameter list at all, not even the media type that
             * the loop and quality events include.
             */
            fun smoothnessHigh() = createEvent("smoothness_high")

            fun smoothnessMiddle() = createEvent("smoothness_middle")

            fun smoothnessLow() = createEvent("smoothness_low")

            fun close(mediaType: MediaType) = createEvent("close", listOf(mediaType))
        }
    }

    /**
     * The duration panel has one event, which reports a numeric duration.
     */
    object DurationPanel : NamedValue("duration_panel") {
        object DurationPanelEvents : ScreenEvent(EditorTop.name, name) {
            /**
             * The Int is wrapped in DurationParam and is the only parameter, with no media or
             * sticker type. The method does not check its range, so zero or negative values are
             * passed on as they are.
             */
            fun duration(duration: Int) = createEvent("duration", listOf(DurationParam(duration)))
        }
    }

    /**
     * This builds the screen-level view event through viewEvent, not createEvent, and it has no
     * action string. It takes the same media and sticker pair that most section events use.
     */
    fun withMedia(mediaType: MediaType, stickerType: StickerType) =
        viewEvent(listOf(mediaType, stickerType))
}
