/*
 * Bridges the sticker sheet's callbacks to the editor. A picked sticker goes to the injected
 * callback, and a confirm asks the view model to load stickers. Cancel, sticker and category
 * callbacks log analytics events tagged with the media kind and playback mode. Both are derived
 * once from the project base type. All fields are read-only, so the callbacks share no changing
 * state and may arrive in any order.
 */
package app.editor.flow

import app.editor2.EditorTop.DecoStickerModal.DecoStickerModalEvents
import analytics2.AnalyticsEvent
import caldanor.decosticker.model.EditorStickerViewData as DecoSticker
import caldanor.decosticker.model.EditorStickerCategory as DecoStickerCategory
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.LanviLio
import sticker.colorselect.StickerSheetListener
import caldanor.decosticker.viewmodel.EditorStickerViewModel

class DecoStickerPresenter(
    private val lanviLio: LanviLio,
    private val viewModel: EditorStickerViewModel,
    projectBaseType: ProjectBaseType,
    private val onStickerSelected: (DecoSticker) -> Unit,
    private val log: (AnalyticsEvent) -> Unit,
) : StickerSheetListener {

    /**
     * Computed once at construction, so every event logged by this presenter carries the same kind
     * and mode.
     */
    private val projectKind = projectBaseType.toMediaKind()
    private val projectLayout = projectBaseType.toPlaybackMode()

    override fun onCancel() {
        log(DecoStickerModalEvents.close(projectKind, projectLayout))
    }

    /**
     * The caller's callback runs before the analytics event, so if it throws, nothing is logged.
     */
    override fun onStickerSelected(sticker: DecoSticker) {
        onStickerSelected.invoke(sticker)
        log(DecoStickerModalEvents.decosticker(projectKind, projectLayout))
    }

    override fun onConfirm() {
        // Confirm only triggers the sticker load through the view model and logs nothing, unlike
        // cancel and selection.
        viewModel.loadEditorStickers(lanviLio = lanviLio)
    }

    override fun onCategorySelected(decoStickerCategory: DecoStickerCategory) {
        // This when has no else branch, so it must cover all three category subtypes; a new
        // subtype won't compile until it is mapped to an event.
        log(
            when (decoStickerCategory) {
                is DecoStickerCategory.Recent -> DecoStickerModalEvents.history(projectKind, projectLayout)
                is DecoStickerCategory.User -> DecoStickerModalEvents.mySticker(projectKind, projectLayout)
                is DecoStickerCategory.Deco -> DecoStickerModalEvents.decoStickerCategories(projectKind, projectLayout)
            }
        )
    }
}
