/*
 * Drives the filter panel's edit history. Each action maps Effects to FilterRecord items through
 * FilterEffectMapper, applies effects through EditorProjectController and logs an analytics event.
 * All methods share effectHistoryHandler, where effectCategories acts as the undo stack and
 * subEffectCategories as the redo stack. New entries go through recordEffectHistory, while close
 * and confirm move the top entry between the two stacks and apply its before or after effect.
 */
package app.editor.flow

import app.editor2.EditorTop.EditorTopBar.EditorTopBarEvents
import app.editor2.EditorTop.FilterModal.FilterModalEvents
import analytics2.AnalyticsEvent
import analytics2.MediaType2
import analytics2.StickerType2
import app.adjustment.EditOperation.FilterHistory
import app.adjustment.FilterRecord
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.EditorProjectController
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.filter.core.Filter.Effect
import editor.filter.FilterEditorActions
import editor.filter.FilterState
import editor.filter.FilterViewModel
import filter.FilterTheme

/**
 * Concrete implementation of [FilterEditorActions] that translates user intent
 * into [EditorProjectController] and [FilterViewModel] commands and history-state mutations.
 *
 * Converts between effects and history items via [FilterEffectMapper].
 *
 * @param editorProjectController The controller that applies effects and filter history.
 * @param filterViewModel The ViewModel for effect-selection state.
 * @param projectBaseType The project type used for event tagging.
 * @param log Analytics event relay.
 */
internal class FilterActionHandlerImpl(
    private val editorProjectController: EditorProjectController,
    private val filterViewModel: FilterViewModel,
    private val projectBaseType: ProjectBaseType,
    private val log: (AnalyticsEvent) -> Unit,
) : FilterEditorActions {
    /**
     * Captured once at construction; if the controller later replaces effectController, this
     * handler keeps using the old one.
     */
    override val effectHistoryHandler: FilterState = editorProjectController.effectController
    /**
     * Both tags are derived once from the project type and passed as mediaType and stickerType in
     * every event logged here.
     */
    private val effectEventCategory: MediaType2 = projectBaseType.toMediaKind()
    private val effectEventActionBase: StickerType2 = projectBaseType.toPlaybackMode()

    /**
     * A fresh edit empties the redo stack, dropping any entries that close had moved there.
     */
    private fun recordEffectHistory(record: FilterHistory) {
        effectHistoryHandler.effectCategories.add(record)
        effectHistoryHandler.subEffectCategories.clear()
    }

    /**
     * Returns the after of the newest undo entry, else the before of the newest redo entry, else
     * the applied effect as an item. Example: undo=[A→B], redo=[] gives B; after close, undo=[],
     * redo=[A→B] gives A.
     */
    private fun currentEffectItem(): FilterRecord? =
        effectHistoryHandler.effectCategories.lastOrNull()?.after
            ?: effectHistoryHandler.subEffectCategories.lastOrNull()?.before
            ?: effectHistoryHandler.appliedEffect?.let(FilterEffectMapper::toItem)

    override fun reset() {
        // first() throws if nothing is selected and currentEffects is empty.
        val resetEffect = effectHistoryHandler.findSelectedEffect()
            ?: editorProjectController.currentEffects.first()
        effectHistoryHandler.applyEffect(resetEffect)
        log(
            EditorTopBarEvents.filter(
                mediaType = effectEventCategory,
                stickerType = effectEventActionBase,
            ),
        )
    }

    override fun undo() {
        val prevModel = effectHistoryHandler.appliedEffect?.let(FilterEffectMapper::toItem)
        val currentEffect = effectHistoryHandler.findSelectedEffect()
        val currentItem = currentEffect?.let(FilterEffectMapper::toItem)
        // Items are compared by filterData only, and two nulls count as equal, so no change leaves
        // history null; applyFilterHistory is still called with that null.
        val history = if (prevModel?.filterData != currentItem?.filterData) {
            FilterHistory(after = currentItem, before = prevModel)
        } else {
            null
        }
        // Keep the view model's selection in sync with the committed effect.
        if (history != null) {
            currentEffect?.let { filterViewModel.selectEffect(it.effectType.id) }
        }
        editorProjectController.applyFilterHistory(history)
        log(
            FilterModalEvents.finish(
                mediaType = effectEventCategory,
                stickerType = effectEventActionBase,
            ),
        )
    }

    override fun redo() {
        val prevModel = currentEffectItem()
        val currentItem = effectHistoryHandler
            .findSelectedEffect()
            ?.let(FilterEffectMapper::toItem)

        // Records a step to the selected effect only when its filterData differs from what
        // currentEffectItem reports; nothing is logged.
        if (prevModel?.filterData != currentItem?.filterData) {
            recordEffectHistory(
                FilterHistory(
                    after = currentItem,
                    before = prevModel,
                ),
            )
        }
    }

    override fun selectEffect(effect: Effect) {
        // prevItem is read after the effect is applied; it falls back to appliedEffect only when
        // both stacks are empty.
        editorProjectController.applyEffect(effect)
        val prevItem = currentEffectItem()
        val newItem = FilterEffectMapper.toItem(effect)
        // Re-selecting equal filterData still applies the effect but adds no history and logs
        // nothing.
        if (newItem.filterData != prevItem?.filterData) {
            recordEffectHistory(FilterHistory(before = prevItem, after = newItem))
            log(
                FilterModalEvents.selectFilter(
                    filterName = effect.effectType.name,
                    mediaType = effectEventCategory,
                    stickerType = effectEventActionBase,
                ),
            )
        }
    }

    override fun confirm() {
        // Moves the newest redo entry back onto the undo stack and applies its after, which is
        // null for entries written by cancel. With an empty redo stack nothing happens and nothing
        // is logged.
        if (effectHistoryHandler.subEffectCategories.isNotEmpty()) {
            val redoItem = effectHistoryHandler.subEffectCategories.removeAt(
                effectHistoryHandler.subEffectCategories.lastIndex,
            )
            effectHistoryHandler.effectCategories.add(redoItem)
            val afterEffect = redoItem.after?.let(FilterEffectMapper::toEffect)
            editorProjectController.applyEffect(afterEffect)
            log(
                FilterModalEvents.redo(
                    mediaType = effectEventCategory,
                    stickerType = effectEventActionBase,
                ),
            )
        }
    }

    override fun previewEffect(effect: Effect) {
        // Neither stack is touched, so a preview leaves no undo step.
        editorProjectController.applyEffect(effect)
    }

    override fun cancel() {
        val prevItem = currentEffectItem()
        // An after of null lets close restore the previous item later.
        recordEffectHistory(FilterHistory(after = null, before = prevItem))
        editorProjectController.showEffects()
        log(
            FilterModalEvents.clear(
                mediaType = effectEventCategory,
                stickerType = effectEventActionBase,
            ),
        )
    }

    override fun close() {
        // Example: undo=[A→B] becomes redo=[A→B] and A is applied. With an empty undo stack this
        // is a no-op.
        if (effectHistoryHandler.effectCategories.isNotEmpty()) {
            val undoItem = effectHistoryHandler.effectCategories.removeAt(
                effectHistoryHandler.effectCategories.lastIndex,
            )
            effectHistoryHandler.subEffectCategories.add(undoItem)
            val beforeEffect = undoItem.before?.let(FilterEffectMapper::toEffect)
            editorProjectController.applyEffect(beforeEffect)
            log(
                FilterModalEvents.undo(
                    mediaType = effectEventCategory,
                    stickerType = effectEventActionBase,
                ),
            )
        }
    }

    override fun selectCategory(effectCategory: FilterTheme) {
        log(
            FilterModalEvents.filterCategory(
                filterCategoryName = effectCategory.displayName,
                mediaType = effectEventCategory,
                stickerType = effectEventActionBase,
            ),
        )
    }
}
