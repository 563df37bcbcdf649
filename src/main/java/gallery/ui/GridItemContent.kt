package gallery.ui

import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.linecorp.caldanor.gallery.model.GalleryConfig

import app.mediapicker.MediaModels
import app.mediapicker.SelectionState

import compose.extension.ClickModifiers

class GridItemContent(
    private val items: List<MediaModels.MediaItem>,
    private val selection: SelectionState,
    private val config: GalleryConfig,
    private val onItemClick: (MediaModels) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
            var changed = changed
            if ((changed and 0x6) == 0) {
                changed = changed or (if (composer.changed(lazyGridItemScope)) 0x4 else 0x2)
            }
            if ((changed and 0x30) == 0) {
                changed = changed or (if (composer.changed(index)) 0x20 else 0x10)
            }
            if (composer.shouldExecute((changed and 0x93) != 0x92, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-1117249557, changed, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
                }
                val item = items[index]
                composer.startReplaceGroup(-577384720)
                val canSelect = when (item) {
                    is MediaModels.MediaItem.ImageItem -> selection.canSelect(item, config.isReplaceMode, config.maxItemCount)
                    is MediaModels.MediaItem.VideoItem -> selection.hasNoSelection()
                }
                val selectionNumber = selection.getSelectionNumber(item)
                val isDisabled = when (item) {
                    is MediaModels.MediaItem.ImageItem -> config.isMultiSelect
                    is MediaModels.MediaItem.VideoItem -> false
                }
                val itemModifier = e0_2.h(Modifier, 0.0f, 1, null)
                val clickCallback = composer.changed(onItemClick) or composer.changedInstance(item)
                var rememberedClickAction = composer.rememberedValue()
                if (clickCallback || rememberedClickAction == Composer.Empty) {
                    rememberedClickAction = ItemClickAction(onItemClick, item)
                    composer.updateRememberedValue(rememberedClickAction)
                }
                MediaItem(
                    item,
                    ClickModifiers.clickable(
                        itemModifier,
                        null,
                        canSelect,
                        null,
                        null,
                        false,
                        (rememberedClickAction as Function0<Unit>?),
                        composer,
                        0x6,
                        0x1D
                    ),
                    canSelect,
                    isDisabled,
                    selectionNumber,
                    null,
                    composer,
                    0x0,
                    0x20
                )
                composer.endReplaceGroup()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
    }
}
