/*
 * Turns the view model's UiState into one of three layouts: a shimmer grid while loading, an error
 * layout with a reload when empty, and, for Main, a category tab row above a sticker grid. The
 * selected tab lives in local state, and each tap both updates it and reports the category to the
 * listener. Sticker taps reach onStickerSelected only while enabled. Sizes, columns and spacing
 * come from a design chosen by the tablet layout flags.
 */
package sticker.colorselect

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.compose.layout.effectiveIsTabletLayout
import app.compose.layout.useTabletLayout
import caldanor.decosticker.model.EditorStickerCategory
import caldanor.decosticker.model.EditorStickerViewData
import caldanor.decosticker.viewmodel.EditorStickerViewModel
import coil.compose.AsyncImage
import compose.extension.rippleClickable
import designsystem.R as DesignR
import editor.ui.component.EditorSheetCategoryItem
import editor.ui.component.EditorSheetCommonErrorLayout
import editor.ui.component.EditorShimmerEffectItem

/**
 * The editor's deco-sticker sheet: a row of category tabs (recently used, the folder's own
 * stickers, then each deco category by its icon) over a grid of the chosen category's stickers.
 * With nothing to show, the sheet offers a reload ([StickerSheetListener.onConfirm]).
 */
@Composable
fun StickerSelectSheet(
    uiState: EditorStickerViewModel.UiState,
    actionHandler: StickerSheetListener,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val design = StickerSheetDesign.fromCurrentWindowAdaptiveInfo(effectiveIsTabletLayout(), useTabletLayout())
    // Left, top and right padding follow the design; the bottom is a fixed 16dp.
    val padding = PaddingValues(design.outerPadding.dp, design.topPadding.dp, design.outerPadding.dp, 16.dp)
    when (uiState) {
        EditorStickerViewModel.UiState.Loading -> StickerGrid(design, padding, modifier) {
            // The placeholders fill exactly two rows, for example 8 square shimmers when the
            // design has 4 per row.
            items(design.itemsPerRow * 2) { EditorShimmerEffectItem(Modifier.fillMaxWidth().aspectRatio(1f)) }
        }

        EditorStickerViewModel.UiState.Empty ->
            EditorSheetCommonErrorLayout(onReloadClick = actionHandler::onConfirm, modifier = modifier.padding(top = 24.dp))

        is EditorStickerViewModel.UiState.Main -> Column(modifier) {
            // A new state (after a reload or a use) starts again from its default category.
            var selected by remember(uiState) { mutableStateOf(uiState.getSelectedCategory()) }
            // Tabs follow the map's key order, and a category whose list is empty still gets a
            // tab.
            LazyRow(Modifier.fillMaxWidth().height(48.dp), contentPadding = PaddingValues(horizontal = 16.dp)) {
                items(uiState.editorStickerMap.keys.toList()) { category ->
                    EditorSheetCategoryItem(
                        selected = category == selected,
                        onClick = {
                            selected = category
                            actionHandler.onCategorySelected(category)
                        },
                        modifier = Modifier.size(48.dp),
                    ) { CategoryIcon(category) }
                }
            }
            // No modifier here, because the caller's modifier already sits on the enclosing
            // Column.
            StickerGrid(design, padding) {
                // If the selected category is missing from the map, the grid is empty. Sticker ids
                // serve as lazy keys and must be unique within a category, or the grid throws.
                items(uiState.editorStickerMap[selected].orEmpty(), key = { it.id }) { sticker ->
                    AsyncImage(
                        model = sticker.thumbnail(),
                        contentDescription = null,
                        modifier = Modifier
                            .aspectRatio(1f)
                            .rippleClickable(enabled) { actionHandler.onStickerSelected(sticker) },
                    )
                }
            }
        }
    }
}

/**
 * Shared by the loading and main states, so both use the same column count and padding, with equal
 * spacing in both directions.
 */
@Composable
private fun StickerGrid(
    design: StickerSheetDesign.SheetDesign,
    padding: PaddingValues,
    modifier: Modifier = Modifier,
    content: androidx.compose.foundation.lazy.grid.LazyGridScope.() -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(design.itemsPerRow),
        modifier = modifier.fillMaxWidth(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(design.innerSpacing.dp),
        horizontalArrangement = Arrangement.spacedBy(design.innerSpacing.dp),
        content = content,
    )
}

@Composable
private fun CategoryIcon(category: EditorStickerCategory) {
    // 12dp of padding around a 24dp icon makes 48dp, the size of each tab.
    val iconModifier = Modifier.padding(12.dp).size(24.dp)
    // Recent and User use bundled drawables; Deco categories load their icon from its URL.
    when (category) {
        EditorStickerCategory.Recent -> Image(painterResource(DesignR.drawable.ic_primary_recent), null, iconModifier)
        EditorStickerCategory.User -> Image(painterResource(DesignR.drawable.main_page_tab_my_stickers), null, iconModifier)
        is EditorStickerCategory.Deco -> AsyncImage(category.category.iconUrl, null, iconModifier)
    }
}

/**
 * Deco and User stickers give their URL directly, while Recent takes the thumbnail of the sticker
 * it wraps.
 */
private fun EditorStickerViewData.thumbnail(): String = when (this) {
    is EditorStickerViewData.Deco -> sticker.thumbnailUrl
    is EditorStickerViewData.User -> image.imageUrl
    is EditorStickerViewData.Recent -> sticker.thumbnail()
}
