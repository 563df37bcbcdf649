/*
 * Renders a color chooser: a set of round tiles plus, when the wheel is chosen, an expanded wheel
 * panel below them. The tiles are an optional picker tile, a wheel tile, an optional transparent
 * tile and the preset swatches. Every tile reads ColorPanelState.colorSelectType to decide whether
 * it looks selected and writes it on click before forwarding the color through the caller's
 * callbacks, so that one field is the shared source of truth. Tablet non-compact mode, or
 * showTransparent, lays the tiles out in a wrapping grid instead of a horizontally scrolling row.
 * The picker tile delegates to ColorPickerState.show and stores the committed color and point per
 * ColorTarget in colorDataMap.
 */
package editor.ui.component

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.color.toHsv as convertToHsvColor
import app.compose.layout.useTabletLayout as isTabletDevice
import app.theme.PaletteColors
import colorpicker.ColorPickerData as ColorDatum
import colorpicker.ColorPickerState
import colorpicker.ColorTarget
import com.linecorp.caldanor.model.StickerType
import compose.extension.plainClickable
import editor.ui.DrawableIds
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Layout
private const val COLOR_TILE_SIZE = 30f
/**
 * Used only for the white ring around a selected picker tile; COLOR_TILE_SIZE sizes every tile,
 * and both are converted with .dp at the use site.
 */
private const val COLOR_BORDER_WIDTH = 2f

/**
 * Default swatches, shown in this order after the special tiles. Selection is matched by Color
 * equality, so if a caller passes the same color twice, both tiles show as selected together.
 */
val presetColors: PersistentList<Color> = persistentListOf(
    Color.White,
    Color.Black,
    Color(0xFFC9162B),
    Color(0xFFF24500),
    Color(0xFFFFE500),
    Color(0xFF37AB27),
    Color(0xFF0279D4),
    Color(0xFF2F59CC),
    Color(0xFFAF36C7),
    Color(0xFFFF70B0),
    Color(0xFFFF697A),
    Color(0xFFFFD86B),
    Color(0xFF72DE54),
    Color(0xFF26D1D1),
    Color(0xFF11CDF2),
    Color(0xFFA17DF5),
    PaletteColors.RedColor,
    PaletteColors.Gray5,
    PaletteColors.GreenColor
)

/**
 * The three wheel callbacks are shared by the picker tile and the expanded wheel panel.
 * onColorWheelColorChange fires for interim colors, while colorSelectType is only committed at the
 * end of an interaction. panelWidth is a fraction passed to fillMaxWidth, and maxItemsPerRow only
 * matters in the grid layout.
 */
@Composable
fun ColorSelectPanel(
    title: String?,
    colorPanelState: ColorPanelState,
    colorPickerState: ColorPickerState,
    colorPickerTarget: ColorTarget,
    onDefaultColorSelect: (Color) -> Unit,
    onColorWheelInteractionStart: () -> Unit,
    onColorWheelColorChange: (Color) -> Unit,
    onColorWheelInteractionEnd: () -> Unit,
    stickerType: StickerType,
    modifier: Modifier = Modifier,
    colors: PersistentList<Color> = presetColors,
    isTablet: Boolean = isTabletDevice(),
    isCompact: Boolean = false,
    panelWidth: Float? = null,
    showTransparent: Boolean = false,
    maxItemsPerRow: Int = 6,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp)
) {
    // This only controls padding and width of the wheel panel; whether the panel appears at all
    // depends on isColorWheelSelected.
    val showColorWheel = isTablet && !isCompact
    // For example, a phone with showTransparent = true gets the grid, while a compact tablet
    // without it gets the LazyRow.
    val showCustomLayout = showColorWheel || showTransparent
    // The scope is tied to this composition, so the pending reset of colorInUse is cancelled if
    // the panel leaves the screen.
    val scope = rememberCoroutineScope()

    // Smooths the height change when the wheel panel below is added or removed.
    Column(modifier = modifier.fillMaxWidth().animateContentSize()) {
        title?.let {
            // The title is indented by the start side of contentPadding, which follows RTL
            // layouts; any vertical padding is ignored.
            Text(
                text = it,
                modifier = Modifier
                    .padding(
                        start = contentPadding.calculateStartPadding(LocalLayoutDirection.current),
                        bottom = 16.dp
                    ),
                color = PaletteColors.Gray5,
                fontSize = 11.sp
            )
        }

        // Held as a lambda so the same picker tile can be placed in either layout. data is null
        // until a color has been committed for this target, in which case the tile falls back to a
        // gray fill.
        val colorPickerSection: @Composable () -> Unit = {
            val data = colorPickerState.colorDataMap[colorPickerTarget]
            var colorInUse by remember { mutableStateOf(false) }

            ColorPickerItem(
                selected = colorPanelState.colorSelectType is ColorSelectType.ColorPicker,
                color = (colorPanelState.colorSelectType as? ColorSelectType.ColorPicker)?.color
                    ?: data?.color,
                onClick = {
                    if (!colorInUse) {
                        // Blocks a second tap from opening the picker again while it is already
                        // open; the flag lives in this tile's remembered state.
                        colorInUse = true
                        // By what each lambda does, the first only reports interim colors and the
                        // second commits color and point; the trailing lambda signals the start of
                        // an interaction. Passing the stored point lets the picker resume where it
                        // last stopped.
                        colorPickerState.show(
                            data?.point,
                            { color, _ ->
                                colorPanelState.colorSelectType = ColorSelectType.ColorPicker(color)
                                // The panel state is updated before the callback, so the tile
                                // already shows the new color when the caller reacts.
                                onColorWheelColorChange(color)
                            },
                            { color, point ->
                                colorPickerState.colorDataMap[colorPickerTarget] = ColorDatum(color, point)
                                // Stored per target, so the tile keeps showing this color and the
                                // next open starts from this point, even after another tile is
                                // selected.
                                colorPanelState.colorSelectType = ColorSelectType.ColorPicker(color)
                                onColorWheelInteractionEnd()

                                // The flag is cleared 300 ms after commit rather than at once, so
                                // a tap landing right after the picker closes cannot reopen it.
                                scope.launch {
                                    delay(300)
                                    colorInUse = false
                                }
                            }
                        ) {
                            // Reports the start of an interaction to the caller.
                            onColorWheelInteractionStart()
                        }
                    }
                }
            )
        }

        if (showCustomLayout) {
            // Tiles are added in the same order as in the LazyRow branch: picker, wheel,
            // transparent, presets. The list is rebuilt on each recomposition, so each lambda
            // reads the current selection state.
            val customItems = buildList<@Composable () -> Unit> {
                if (colorPickerState.enableColorPicker) add { colorPickerSection() }
                add {
                    ColorWheelItem(
                        selected = colorPanelState.colorSelectType is ColorSelectType.ColorWheel,
                        onClick = { selectColorWheel(colorPanelState) }
                    )
                }
                // The transparent tile follows the panel state, not the showTransparent parameter,
                // which only chooses the layout.
                if (colorPanelState.isShowTransparentColor) {
                    add {
                        TransparentColorItem(
                            onClick = {
                                colorPanelState.colorSelectType = ColorSelectType.DefaultColor(Color.Transparent)
                                onDefaultColorSelect(Color.Transparent)
                            },
                            selected = (colorPanelState.colorSelectType as? ColorSelectType.DefaultColor)
                                ?.color == Color.Transparent
                        )
                    }
                }
                for (color in colors) {
                    add {
                        ColorItem(
                            color = color,
                            onColorSelect = {
                                colorPanelState.colorSelectType = ColorSelectType.DefaultColor(color)
                                onDefaultColorSelect(color)
                            },
                            selected = (colorPanelState.colorSelectType as? ColorSelectType.DefaultColor)
                                ?.color == color
                        )
                    }
                }
            }
            // The grid takes only the horizontal part of contentPadding, and rows are placed with
            // no vertical gap.
            val layoutDirection = LocalLayoutDirection.current

            // maxItemsPerRow is passed as the column count, and each item is just invoked as the
            // composable it wraps.
            WrapVerticalGrid(
                items = customItems.toImmutableList(),
                columns = maxItemsPerRow,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = contentPadding.calculateStartPadding(layoutDirection),
                        end = contentPadding.calculateEndPadding(layoutDirection)
                    ),
                horizontalSpacing = 12.dp,
                verticalSpacing = 0.dp,
                horizontalAlignment = Alignment.CenterStart
            ) { item ->
                item()
            }
        } else {
            // Unlike the grid, the row receives the whole contentPadding, so the first and last
            // tiles are inset but can still scroll to the edges.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = contentPadding,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (colorPickerState.enableColorPicker) {
                    item { colorPickerSection() }
                }

                item {
                    ColorWheelItem(
                        selected = colorPanelState.colorSelectType is ColorSelectType.ColorWheel,
                        onClick = { selectColorWheel(colorPanelState) }
                    )
                }

                if (colorPanelState.isShowTransparentColor) {
                    item {
                        TransparentColorItem(
                            onClick = {
                                colorPanelState.colorSelectType = ColorSelectType.DefaultColor(Color.Transparent)
                                onDefaultColorSelect(Color.Transparent)
                            },
                            selected = (colorPanelState.colorSelectType as? ColorSelectType.DefaultColor)
                                ?.color == Color.Transparent
                        )
                    }
                }

                // Swatches are not keyed, so they are identified by their position in colors.
                items(colors) { color ->
                    ColorItem(
                        color = color,
                        onColorSelect = {
                            colorPanelState.colorSelectType = ColorSelectType.DefaultColor(color)
                            onDefaultColorSelect(color)
                        },
                        selected = (colorPanelState.colorSelectType as? ColorSelectType.DefaultColor)
                            ?.color == color
                    )
                }
            }
        }

        // This appears in either layout whenever the panel state reports the wheel as selected.
        if (colorPanelState.isColorWheelSelected) {
            // The row layout insets the wheel by 32 dp on each side, while the grid layout adds no
            // horizontal padding.
            val padding = if (showCustomLayout) 0.dp else 32.dp

            // Only the End event commits the selection into colorSelectType; Start and Dragging
            // are just forwarded, so the tiles above keep their previous selected look while the
            // user drags.
            colorSelectionPanel(
                colorPanelState,
                stickerType,
                { event ->
                    when (event) {
                        is ColorDragEvent.Start -> onColorWheelInteractionStart()
                        is ColorDragEvent.Dragging -> onColorWheelColorChange(event.toColorLong())
                        is ColorDragEvent.End -> {
                            // Keeping the HSV color together with alpha lets selectColorWheel
                            // leave this state untouched on a later tap, so the wheel resumes from
                            // here.
                            colorPanelState.colorSelectType = ColorSelectType.ColorWheel(event.hsvColor, event.alpha)
                            onColorWheelInteractionEnd()
                        }
                    }
                },
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = padding)
                    .padding(vertical = if (showColorWheel) 24.dp else 16.dp)
                    .then(
                        if (showColorWheel && panelWidth != null) {
                            // The width is a fraction of the available width, so 0.5f gives half
                            // of it; it applies only in tablet non-compact mode.
                            Modifier.fillMaxWidth(panelWidth)
                        } else Modifier
                    )
            )
        }
    }
}

// -------------------------------
// Transparent color item
// -------------------------------
@Composable
private fun TransparentColorItem(
    onClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    // Selection is shown by swapping the drawable, not by drawing a ring as the other tiles do.
    Image(
        painter = painterResource(
            if (selected) DrawableIds.ic_small_selected else DrawableIds.ic_small
        ),
        contentDescription = null,
        modifier = modifier
            .size(COLOR_TILE_SIZE.dp)
            .plainClickable(onClick = onClick)
    )
}

// -------------------------------
// Color item
// -------------------------------
@Composable
private fun ColorItem(
    color: Color,
    onColorSelect: (Color) -> Unit,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    // There are three looks. A selected black tile is a filled disc with a gray outline and a
    // gray-outlined 20 dp disc inside it. Any other selected color gets a 3 dp ring in that color
    // around an 18 dp disc. An unselected tile is a plain disc.
    if (selected) {
        if (color == Color.Black) {
            Box(
                modifier = modifier
                    .size(COLOR_TILE_SIZE.dp)
                    .background(color = color, shape = CircleShape)
                    .border(1.dp, PaletteColors.Gray1, CircleShape)
                    .plainClickable { onColorSelect(color) },
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = modifier
                        .size(20.dp)
                        .background(color = color, shape = CircleShape)
                        .border(width = 1.dp, color = PaletteColors.Gray1, shape = CircleShape)
                )
            }
        } else {
            Box(
                modifier = modifier
                    .size(COLOR_TILE_SIZE.dp)
                    .background(color = Color.Transparent, shape = CircleShape)
                    .border(3.dp, color, CircleShape)
                    .plainClickable { onColorSelect(color) },
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = modifier
                        .size(18.dp)
                        .background(color = color, shape = CircleShape)
                )
            }
        }
    } else {
        Box(
            modifier = modifier
                .size(COLOR_TILE_SIZE.dp)
                .background(color = color, shape = CircleShape)
                .let {
                    // Only black unselected tiles get the 1 dp gray outline.
                    if (color == Color.Black) it.border(1.dp, PaletteColors.Gray1, CircleShape)
                    else it
                }
                .plainClickable { onColorSelect(color) }
        )
    }
}

// -------------------------------
// Color picker item
// -------------------------------
@Composable
private fun ColorPickerItem(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color? = null
) {
    // A null color means the picker has no stored or active color, and the tile is then filled
    // with Gray3.
    Box(
        modifier
            .size(COLOR_TILE_SIZE.dp)
            .let { tileModifier ->
                if (selected) {
                    tileModifier.border(
                        width = COLOR_BORDER_WIDTH.dp,
                        color = Color.White,
                        shape = CircleShape
                    )
                } else {
                    tileModifier
                }
            }
            .background(color = color ?: PaletteColors.Gray3, shape = CircleShape)
            .plainClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The pen icon is tinted black when the converted color's value is at least 0.85. For
        // example, a value of 0.9 gives a black icon, while 0.5, or a null color, leaves the icon
        // untinted.
        Image(
            painter = painterResource(DrawableIds.ic_pen),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            colorFilter = if (color != null && color.convertToHsvColor().value >= 0.85f) {
                ColorFilter.tint(Color.Black)
            } else null
        )
    }
}

// -------------------------------
// Color wheel item
// -------------------------------
@Composable
private fun ColorWheelItem(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clipping to CircleShape keeps the square drawable inside the round tile outline used by the
    // other tiles.
    Box(
        modifier = modifier
            .size(COLOR_TILE_SIZE.dp)
            .clip(CircleShape)
            .plainClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        val icon = if (selected) {
            DrawableIds.ic_color_roulette_selected
        } else {
            DrawableIds.ic_color_roulette
        }

        androidx.compose.foundation.Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}

// Switches the panel to the color wheel, starting from the currently selected color.
private fun selectColorWheel(colorPanelState: ColorPanelState) {
    // Any other type, including an existing ColorWheel, is left as it is, so tapping the wheel
    // tile again keeps the current wheel color.
    val type = colorPanelState.colorSelectType
    if (type is ColorSelectType.DefaultColor) {
        // A preset always starts the wheel at full alpha. For example,
        // DefaultColor(Color.Transparent) becomes the HSV form of transparent with alpha 1f, so
        // its zero alpha is dropped.
        colorPanelState.colorSelectType = ColorSelectType.ColorWheel(type.color.convertToHsvColor(), 1f)
        return
    }
    if (type is ColorSelectType.ColorPicker) {
        // The picker color keeps its own alpha, unlike a preset.
        colorPanelState.colorSelectType =
            ColorSelectType.ColorWheel(type.color.convertToHsvColor(), type.color.alpha)
        return
    }
    // With no selection yet, the wheel starts from the HSV form of Color.Transparent at alpha 1f.
    if (type == null) {
        colorPanelState.colorSelectType = ColorSelectType.ColorWheel(Color.Transparent.convertToHsvColor(), 1f)
    }
}

/**
 * All three parameters are remember keys, so changing any of them creates a fresh ColorPanelState
 * and discards the current selection.
 */
@Composable
fun rememberColorPanelState(
    roulette: Boolean = false,
    minValue: Float = 0f,
    maxValue: Float = 1f
): ColorPanelState = remember(roulette, minValue, maxValue) {
    ColorPanelState(roulette, minValue, maxValue)
}
