/*
 * Renders the brush editing sheet: a header with undo, redo, clear, confirm and close actions, a
 * brush picker, an optional color panel, and size and hardness sliders, all reading from and
 * writing to BrushState. The selected brush's setting is read once per composition. Each control
 * writes a modified copy of it back into brushState.brushSettings under the selected id, so every
 * edit goes through that map rather than through local state. The arrangement depends on
 * orientation and on isExpanded, and grid use and column counts come from EditBrushSheetLayout.
 * The color panel is only shown for Colored settings, and the hardness slider only for SoftCircle
 * ones.
 */
package app.editor.brush

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import brush.model.Brush
import brush.model.BrushType
import colorpicker.ColorPickerState
import colorpicker.ColorTarget as ColorPickerTarget
import com.linecorp.caldanor.brush.core.model.BrushSetting
import com.linecorp.caldanor.model.StickerType
import editor.ui.component.ColorSelectPanel
import editor.ui.component.HeaderActionsButton
import editor.ui.component.WrapVerticalGrid as WrapGridView
import editor.ui.component.rememberColorPanelState as rememberColorSelectPanelState
import app.ui.component.LcsSlider as EditorSlider
import editor.ui.BoundingRectState
import editor.ui.R
import compose.extension.rippleClickable as itemClickable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import android.content.res.Configuration
import androidx.compose.ui.platform.LocalConfiguration
import app.theme.PaletteColors.selectedColor as EditorSelectedBorder
import app.theme.PaletteColors.toolItemBackground as EditorItemBackground

/**
 * Builds the whole sheet. With isExpanded left false it uses the compact arrangements and a
 * compact color panel.
 */
@Composable
internal fun EditBrushSheet(
    brushState: BrushState,
    brushViewModel: BrushHistoryViewModel,
    brushActionHandler: BrushActionHandler,
    colorPickerState: ColorPickerState,
    stickerType: StickerType,
    editorUiBoundingRectState: BoundingRectState,
    isExpanded: Boolean = false,
) {
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Brush controls and color panel are placed next to each other only in a non-expanded landscape sheet
    val isSideBySide = isLandscape && !isExpanded
    // Grid flags and column counts are taken from the window's design spec and remembered per
    // orientation.
    val layout = EditBrushSheetLayout.rememberLayout(isLandscape)

    // Bottom padding from the navigation bar insets keeps the lowest slider above the system
    // navigation bar.
    Column(
        modifier = Modifier.padding(
            bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
        ),
    ) {
        // Undo and redo availability come from the history view model, and hasNonEraserStroke is
        // what counts as a change for confirm and clear.
        BrushSheetHeaderActionsButton(
            brushState,
            brushViewModel.canUndo,
            brushViewModel.canRedo,
            brushViewModel.hasNonEraserStroke,
        )
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).fillMaxSize(),
        ) {
            // These values are read once per composition, and the lambdas below capture them.
            // After an edit, a recomposition gives them the updated setting.
            val brushId = brushState.selectedBrushId
            val brushSetting = brushState.selectedBrushSetting

            // Only Colored settings accept a color, so for other settings this callback does
            // nothing. The Compose Color is stored as an ARGB int.
            val onColorChange: (Color) -> Unit = { color ->
                if (brushSetting is BrushSetting.Colored) {
                    brushState.brushSettings[brushId] = brushSetting.withColor(color.toArgb())
                }
            }
            // Recomputed whenever the setting object changes. A null here hides the color panel.
            val selectedColor = remember(brushSetting) {
                if (brushSetting is BrushSetting.Colored) {
                    Color(brushSetting.color)
                } else {
                    null
                }
            }
            // Unlike color, size is written for every setting type, because withSize is available
            // on BrushSetting itself.
            val onSizeChange: (Float) -> Unit = { size ->
                brushState.brushSettings[brushId] = brushSetting.withSize(size)
            }
            // The range is recomputed when the selected brush or the editor rect changes. The rect
            // is used only as a key, so a resized editor area also yields a fresh range.
            val sizeRange = remember(brushState.selectedBrushItem, editorUiBoundingRectState.getEditorRect()) {
                brushState.strokeWidthFor(brushState.selectedBrushItem)
            }

            val brushSizeSlider: @Composable (Modifier) -> Unit = { modifier ->
                BrushSizeSlider(brushSetting.sizePx, onSizeChange, sizeRange, modifier)
            }
            // For any setting other than SoftCircle this emits nothing, so no hardness row
            // appears.
            val brushHardnessSlider: @Composable (Modifier) -> Unit = { modifier ->
                if (brushSetting is BrushSetting.Colored.SoftCircle) {
                    BrushHardnessSlider(
                        brushSetting.hardness,
                        { hardness ->
                            brushState.brushSettings[brushId] = brushSetting.withHardness(hardness)
                        },
                        modifier,
                    )
                }
            }
            // With no keys, remember keeps a single derived state. That state rebuilds the
            // id-to-color map only when brushSettings changes, and non-colored entries map to
            // null, which leaves their icons untinted.
            val brushColors by remember {
                derivedStateOf {
                    brushState.brushSettings.mapValues { it.value.toColor() }.toImmutableMap()
                }
            }
            // A click selects the brush in BrushState first and only then notifies the action
            // handler.
            val brushItemList: @Composable (Modifier) -> Unit = { modifier ->
                BrushItemList(
                    brushes = brushState.allBrushItems.values.toImmutableList(),
                    selectedBrush = brushState.selectedBrushItem,
                    brushColors = brushColors,
                    isGrid = layout.isBrushGrid,
                    gridColumns = layout.brushGridColumns,
                    onBrushClick = { brush ->
                        brushState.selectedBrushId = brush.id
                        brushActionHandler.onBrushSelected(brush)
                    },
                    modifier = modifier,
                )
            }
            // When the brush has no color, nothing is shown, except that the side-by-side layout
            // places a weighted Spacer where the panel would be.
            val colorSelectPanel: @Composable (Modifier) -> Unit = { modifier ->
                if (selectedColor != null) {
                    val panelState = rememberColorSelectPanelState(false, 0.2f, 1f)
                    // The color callbacks that are passed onColorChange both route into it. The
                    // transparent option is offered only when the layout uses a color grid, and
                    // rows are capped at that grid's column count.
                    ColorSelectPanel(
                        null,
                        panelState,
                        colorPickerState,
                        ColorPickerTarget.Brush,
                        onColorChange,
                        {},
                        onColorChange,
                        {},
                        stickerType,
                        modifier,
                        isCompact = !isExpanded,
                        showTransparent = layout.isColorGrid,
                        maxItemsPerRow = layout.colorGridColumns,
                    )
                    // Keyed on brushId, so switching brushes pushes the new brush's color into the
                    // panel state. Color changes on the same brush do not restart this effect.
                    LaunchedEffect(brushId) {
                        panelState.setColor(brushId, selectedColor)
                    }
                } else if (isSideBySide) {
                    Spacer(Modifier.weight(1f))
                }
            }

            // Side by side, the brush column and the color panel each get weight 1f, so they split
            // the width equally.
            if (isSideBySide) {
                Row(
                    modifier = Modifier.padding(top = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        brushItemList(Modifier.padding(start = 16.dp))
                        brushSizeSlider(
                            Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, bottom = 16.dp),
                        )
                        brushHardnessSlider(
                            Modifier.fillMaxWidth().padding(start = 16.dp, bottom = 16.dp),
                        )
                    }
                    colorSelectPanel(Modifier.weight(1f).padding(end = 16.dp))
                }
            } else if (isExpanded) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    brushItemList(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 24.dp))
                    colorSelectPanel(Modifier.padding(top = 32.dp).fillMaxWidth())
                    brushSizeSlider(Modifier.padding(start = 16.dp, end = 16.dp, top = 40.dp))
                    brushHardnessSlider(Modifier.padding(start = 16.dp, end = 16.dp, top = 24.dp))
                }
            } else {
                Column {
                    brushItemList(Modifier.padding(start = 16.dp, end = 16.dp, top = 24.dp))
                    colorSelectPanel(Modifier.padding(top = 16.dp).fillMaxWidth())
                    brushSizeSlider(Modifier.padding(start = 24.dp, end = 24.dp, top = 32.dp))
                    brushHardnessSlider(Modifier.padding(start = 24.dp, end = 24.dp, top = 24.dp))
                }
            }
        }
    }
}

/**
 * Confirm and clear are enabled only when hasChanges is true, and undo and redo follow their own
 * flags. Each action only assigns a BrushEditState to brushState.editState, and BrushState
 * consumers act on it.
 */
@Composable
private fun BrushSheetHeaderActionsButton(
    brushState: BrushState,
    canUndo: Boolean,
    canRedo: Boolean,
    hasChanges: Boolean,
) {
    HeaderActionsButton(
        onClearClick = { brushState.editState = BrushEditState.Created },
        onUndoClick = { brushState.editState = BrushEditState.Cleared },
        onRedoClick = { brushState.editState = BrushEditState.Finished },
        onConfirmClick = { brushState.editState = BrushEditState.Moved },
        onCloseClick = { brushState.editState = BrushEditState.Moved },
        confirm = hasChanges,
        clearEnabled = hasChanges,
        undoEnabled = canUndo,
        redoEnabled = canRedo,
    )
}

/**
 * Lays brushes out in a wrapping grid of gridColumns per row with 8dp gaps when isGrid is true.
 * Otherwise it uses a horizontally scrolling row of 48dp tiles.
 */
@Composable
private fun BrushItemList(
    brushes: ImmutableList<Brush>,
    brushColors: ImmutableMap<String, Color?>,
    selectedBrush: Brush,
    onBrushClick: (Brush) -> Unit,
    modifier: Modifier = Modifier,
    isGrid: Boolean = false,
    gridColumns: Int = 5,
) {
    // Both layouts share this tile. Selection is found by equality with selectedBrush, and an id
    // missing from brushColors gives a null color.
    val brushItem: @Composable (Brush, Modifier) -> Unit = { brush, itemModifier ->
        BrushViewItem(
            brushType = brush.type,
            isSelected = brush == selectedBrush,
            color = brushColors.getOrDefault(brush.id, null),
            onClick = { onBrushClick(brush) },
            modifier = itemModifier,
        )
    }
    if (isGrid) {
        WrapGridView(
            brushes,
            gridColumns,
            modifier.fillMaxWidth(),
            8.dp,
            8.dp,
        ) { brush ->
            brushItem(brush, Modifier.fillMaxWidth())
        }
    } else {
        LazyRow(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(brushes) { brush ->
                brushItem(brush, Modifier.size(48.dp))
            }
        }
    }
}

/**
 * Draws a square tile with rounded corners. The selected tile gets a border and has clicking
 * disabled, so tapping the current brush again does not re-select it or notify the handler.
 */
@Composable
private fun BrushViewItem(
    brushType: BrushType,
    isSelected: Boolean,
    onClick: () -> Unit,
    color: Color?,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(4.dp)
    val itemModifier = modifier.aspectRatio(1f).clip(shape).background(EditorItemBackground)
    Box(
        modifier = (
            if (isSelected) {
                itemModifier.then(Modifier.border(2.dp, EditorSelectedBorder, shape))
            } else {
                itemModifier.then(Modifier)
            }
            ).itemClickable(enabled = !isSelected, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // BrushType is matched exhaustively, and Icon is its only branch here.
        val iconRes = when (brushType) {
            is BrushType.Icon -> brushType.iconRes
        }
        // Alpha is forced to 1, so a translucent brush color still tints the icon fully opaque.
        // With no color, the icon keeps its own colors.
        val colorFilter = if (color != null) ColorFilter.tint(color.copy(alpha = 1f)) else null
        Image(
            painterResource(iconRes),
            null,
            Modifier.size(24.dp),
            colorFilter = colorFilter,
        )
    }
}

/**
 * The size slider has a small dot on the left and a large dot on the right as visual markers for
 * the small and large ends of the range.
 */
@Composable
private fun BrushSizeSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(Color.White, CircleShape))
        }
        // The slider takes the width left between the two fixed 40dp end boxes.
        EditorSlider(value, onValueChange, valueRange, Modifier.weight(1f))
        Box(
            modifier = Modifier.width(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(Modifier.size(24.dp).clip(CircleShape).background(Color.White, CircleShape))
        }
    }
}

/**
 * The hardness slider always covers 0 to 1, with soft and hard icons at the two ends.
 */
@Composable
private fun BrushHardnessSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(painterResource(R.drawable.ic_brush_hardness_soft), null, Modifier.width(32.dp))
        }
        EditorSlider(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            valueRange = 0f..1f,
        )
        Box(
            modifier = Modifier.width(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(painterResource(R.drawable.ic_brush_hardness_hard), null, Modifier.width(24.dp))
        }
    }
}

// Only colored brushes carry a color; others have none
private fun BrushSetting.toColor(): Color? {
    if (this is BrushSetting.Colored) {
        // The stored int is ARGB, the same form that onColorChange writes with toArgb.
        return Color(color)
    }
    return null
}

/**
 * The sheet's grids, from the window's [BrushDesignSpec]: brushes wrap in a grid where the spec
 * has columns, colours where it supports the side-by-side landscape sheet.
 */
private class EditBrushSheetLayout(
    val isBrushGrid: Boolean,
    val brushGridColumns: Int,
    val isColorGrid: Boolean,
    val colorGridColumns: Int,
) {
    /**
     * The spec is read on every composition, but a new layout is built only when the spec or the
     * orientation changes. For example, columnCount 4 gives a 4-column brush grid and at most 4
     * colors per row. A columnCount of 0 gives a scrolling brush row and falls back to 6 colors
     * per row.
     */
    companion object {
        @Composable
        fun rememberLayout(isLandscape: Boolean): EditBrushSheetLayout {
            val spec = BrushDesignSpec.fromCurrentWindowAdaptiveInfo()
            return remember(spec, isLandscape) {
                EditBrushSheetLayout(
                    spec.columnCount > 0,
                    spec.columnCount,
                    isLandscape && spec.isLandscapeSupported,
                    spec.columnCount.takeIf { it > 0 } ?: 6,
                )
            }
        }
    }
}
