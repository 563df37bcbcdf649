/*
 * Shows the output settings (a loop switch, a resolution or quality heading, and smoothness and
 * quality pickers) either inline under a top bar or in a popup placed under an anchor. Each entry
 * point keeps its own local copies of loop, smoothness and quality, seeded from
 * state.outputSettings. Each user change updates that copy at once and forwards it to
 * OutputSettingsController. Both paths draw their rows through SettingItem, which chooses between
 * a stacked and a side-by-side layout. The pickers are built from SettingOptionItemSet and
 * SettingOptionItem over fixed three-entry option lists.
 */
package app.editor.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import common.R
import compose.extension.safeClickable
import compose.extension.showSnackbarIfNone
import compose.extension.dpToPx
import editor.ui.DrawableIds
import editor.ui.TopBarIconButton
import editor.ui.component.EditorTopBarContent
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import output.OutputQuality
import output.OutputSmoothness
import app.theme.PaletteColors
import app.ui.lds.ldsSwitch
import app.compose.layout.useTabletLayout

/**
 * Used both as the popup's width and in its horizontal offset, so the popup's right edge lines up
 * with the anchor's right edge.
 */
private val PopupWidth = 400.dp

// Vertical gap between the anchor and the popup.
private val SheetGap = 8.dp

/**
 * Inline settings sheet: a close button in the top bar, then a scrollable black body. On a tablet
 * with loopFirst false, the body splits into two equal columns; otherwise it uses the shared
 * single-column SettingSheetContent.
 */
@Composable
internal fun SettingSheet(
    state: SettingSheetState,
    actionHandler: OutputSettingsController,
    onClose: () -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    isTablet: Boolean = useTabletLayout(),
    loopFirst: Boolean = false,
) {
    // For example, isTablet true and loopFirst false gives the two-column row; any other
    // combination gives the single column.
    val stacked = isTablet && loopFirst.not()
    val scrollState = rememberScrollState()
    val outputSettings = state.outputSettings

    Column(
        modifier
    ) {
        EditorTopBarContent(
            actions = {
                TopBarIconButton(
                    iconId = DrawableIds.close,
                    onClick = onClose,
                    enabled = true,
                )
            }
        )

        // Scrolling is applied before the padding, so the 16dp and 24dp insets scroll with the
        // content instead of staying fixed.
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.Black)
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 24.dp)
        ) {
            // remember has no key, so these copies keep their first values even if
            // state.outputSettings changes while the sheet stays composed; the switch and pickers
            // show these copies, not the state.
            var loopEnabled by remember { mutableStateOf(outputSettings.loop) }
            var smoothness by remember { mutableStateOf(outputSettings.smoothness) }
            var quality by remember { mutableStateOf(outputSettings.quality) }

            // Each handler writes the local copy first, so the selection redraws without waiting
            // for the controller. Both layout branches share these handlers.
            val onLoopChanged: (Boolean) -> Unit = {
                loopEnabled = it
                actionHandler.setLoop(it)
            }
            val onSmoothnessSelected: (OutputSmoothness) -> Unit = {
                smoothness = it
                actionHandler.setSmoothness(it)
            }
            val onQualitySelected: (OutputQuality) -> Unit = {
                quality = it
                actionHandler.setQuality(it)
            }

            if (stacked) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    // Equal weights give the loop column and the output column half of the width
                    // left after the 24dp gap each.
                    Column(Modifier.weight(1f)) {
                        // loopFirst is left at its default here, and SettingItem reads its own
                        // useTabletLayout() rather than this function's isTablet parameter. On a
                        // tablet this row is therefore drawn stacked.
                        loopSettingItem(
                            state = state,
                            loopEnabled = loopEnabled,
                            onLoopChanged = onLoopChanged,
                            snackbarHostState = snackbarHostState,
                            modifier = Modifier.padding(bottom = 24.dp),
                        )
                    }
                    Column(Modifier.weight(1f)) {
                        resolutionSettingLabel(
                            state = state,
                            modifier = Modifier.padding(bottom = 16.dp),
                        )
                        smoothnessSettingItem(
                            state = state,
                            smoothness = smoothness,
                            onSmoothnessSelected = onSmoothnessSelected,
                            modifier = Modifier.padding(bottom = 16.dp),
                        )
                        // As the last row, it gets no bottom padding.
                        qualitySettingItem(
                            quality = quality,
                            onQualitySelected = onQualitySelected
                        )
                    }
                }
            } else {
                // loopFirst is passed on as stacked, and each row receives it as loopFirst. On a
                // tablet, loopFirst true makes SettingItem use the side-by-side layout.
                SettingSheetContent(
                    state = state,
                    loopEnabled = loopEnabled,
                    smoothness = smoothness,
                    quality = quality,
                    onLoopChanged = onLoopChanged,
                    onSmoothnessSelected = onSmoothnessSelected,
                    onQualitySelected = onQualitySelected,
                    snackbarHostState = snackbarHostState,
                    stacked = loopFirst,
                )
            }
        }
    }
}

/**
 * Emits the loop row, a divider, the resolution heading, smoothness and quality, one after another
 * into the caller's Column. Only the loop, smoothness and quality rows receive stacked, as their
 * loopFirst.
 */
@Composable
private fun SettingSheetContent(
    state: SettingSheetState,
    loopEnabled: Boolean,
    smoothness: OutputSmoothness,
    quality: OutputQuality,
    onLoopChanged: (Boolean) -> Unit,
    onSmoothnessSelected: (OutputSmoothness) -> Unit,
    onQualitySelected: (OutputQuality) -> Unit,
    snackbarHostState: SnackbarHostState,
    stacked: Boolean = false,
) {
    loopSettingItem(
        state = state,
        loopEnabled = loopEnabled,
        onLoopChanged = onLoopChanged,
        snackbarHostState = snackbarHostState,
        modifier = Modifier.padding(bottom = 24.dp),
        loopFirst = stacked
    )
    // Only the single-column layout draws this divider; the two-column sheet separates the groups
    // by its columns instead.
    Divider(
        modifier = Modifier.padding(bottom = 24.dp),
        color = PaletteColors.surfaceHighlight,
    )

    resolutionSettingLabel(
        state = state,
        modifier = Modifier.padding(bottom = 16.dp),
    )

    smoothnessSettingItem(
        state = state,
        smoothness = smoothness,
        onSmoothnessSelected = onSmoothnessSelected,
        modifier = Modifier.padding(bottom = 16.dp),
        loopFirst = stacked
    )

    qualitySettingItem(
        quality = quality,
        onQualitySelected = onQualitySelected,
        loopFirst = stacked
    )
}

/**
 * Popup version of the settings. It holds its own local loop, smoothness and quality copies,
 * exactly as SettingSheet does, and forwards each change to actionHandler.
 */
@Composable
internal fun SettingSheetPopup(
    state: SettingSheetState,
    actionHandler: OutputSettingsController,
    snackbarHostState: SnackbarHostState,
    anchorBounds: Rect?,
    onDismissRequest: () -> Unit,
    enableActionBar: Boolean = true,
) {
    val outputSettings = state.outputSettings

    var loopEnabled by remember { mutableStateOf(outputSettings.loop) }
    var smoothness by remember { mutableStateOf(outputSettings.smoothness) }
    var quality by remember { mutableStateOf(outputSettings.quality) }

    // Places the popup below the anchor, right-aligned to its right edge.
    val offsetY = ((anchorBounds?.bottom ?: 0f) + SheetGap.dpToPx()).roundToInt()
    // Example: if the anchor's right edge is at 1000px and PopupWidth converts to 1000px, offsetX
    // is 0. A bottom of 200px plus a gap of 20px gives offsetY 220. With a null anchor, offsetX is
    // 0 and offsetY is only the gap.
    val offsetX = if (anchorBounds != null) {
        (anchorBounds.right - PopupWidth.dpToPx()).roundToInt()
    } else {
        0
    }

    // The offset is measured from the top-left of the parent layout, so anchorBounds must use that
    // same coordinate space for the popup to line up. A back press and a tap outside both call
    // onDismissRequest; the popup does not hide itself.
    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(offsetX, offsetY),
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
    ) {
        // The width has to stay PopupWidth, because offsetX assumes this exact width.
        Column(
            Modifier
                .width(PopupWidth)
                .background(Color.Black, RoundedCornerShape(16.dp))
                .padding(horizontal = 16.dp, vertical = 24.dp)
        ) {
            // enableActionBar travels on as stacked, and from there as each row's loopFirst.
            SettingSheetContent(
                state = state,
                loopEnabled = loopEnabled,
                smoothness = smoothness,
                quality = quality,
                onLoopChanged = {
                    loopEnabled = it
                    actionHandler.setLoop(it)
                },
                onSmoothnessSelected = {
                    smoothness = it
                    actionHandler.setSmoothness(it)
                },
                onQualitySelected = {
                    quality = it
                    actionHandler.setQuality(it)
                },
                snackbarHostState = snackbarHostState,
                stacked = enableActionBar,
            )
        }
    }
}

/**
 * Emits nothing when state.isSmoothnessAvailable is false, so the sheet then shows only the
 * quality picker under the heading.
 */
@Composable
private fun smoothnessSettingItem(
    state: SettingSheetState,
    smoothness: OutputSmoothness,
    onSmoothnessSelected: (OutputSmoothness) -> Unit,
    modifier: Modifier = Modifier,
    loopFirst: Boolean = false,
) {
    if (state.isSmoothnessAvailable) {
        SettingItem(
            title = stringResource(R.string.mosaic_setting_smoothness_label),
            loopFirst = loopFirst,
            modifier = modifier,
        ) {
            SettingOptionItemSet {
                // The list order gives the left-to-right order of the buttons. An option shows as
                // selected only when it equals the current smoothness.
                SmoothnessOptions.forEach { option ->
                    SettingOptionItem(
                        title = option.label(),
                        selected = smoothness == option,
                        onClick = { onSmoothnessSelected(option) },
                    )
                }
            }
        }
    }
}

/**
 * A text-only row with no controls. Its title reads as a resolution heading when smoothness is
 * available and as a quality heading otherwise. Both callers pass no loopFirst, so it stays at
 * false.
 */
@Composable
private fun resolutionSettingLabel(
    state: SettingSheetState,
    modifier: Modifier = Modifier,
    loopFirst: Boolean = false
) {
    SettingItem(
        title = stringResource(
            if (state.isSmoothnessAvailable) {
                R.string.mosaic_setting_resolution_label
            } else {
                R.string.mosaic_setting_quality_label
            }
        ),
        description = stringResource(R.string.mosaic_setting_resolution_hint),
        loopFirst = loopFirst,
        modifier = modifier,
    )
}

/**
 * Loop switch row. When state.enableLoopSetting is false, the switch is disabled and a tap
 * anywhere on the row shows a hint snackbar instead.
 */
@Composable
private fun loopSettingItem(
    state: SettingSheetState,
    loopEnabled: Boolean,
    onLoopChanged: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    loopFirst: Boolean = false
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The row is clickable only while the setting is disabled; once it is enabled, taps go to the
    // switch alone.
    SettingItem(
        modifier = modifier.safeClickable(
            enabled = !state.enableLoopSetting,
            onClick = {
                scope.launch {
                    // context.getString is used because stringResource is composable and cannot be
                    // called inside this coroutine lambda.
                    snackbarHostState.showSnackbarIfNone(context.getString(R.string.mosaic_loop_setting_output_hint))
                }
            }
        ),
        title = stringResource(R.string.mosaic_setting_loop_label),
        description = stringResource(R.string.mosaic_setting_loop_hint),
        loopFirst = loopFirst,
    ) {
        // The switch shows off whenever the setting is disabled, yet loopEnabled keeps its value.
        // For example, loopEnabled true with enableLoopSetting false shows an off, disabled
        // switch, and it shows on again once the setting is enabled.
        ldsSwitch(
            checked = loopEnabled && state.enableLoopSetting,
            onCheckedChange = onLoopChanged,
            enabled = state.enableLoopSetting,
        )
    }
}

/**
 * Quality picker. Unlike smoothness, it has no availability check and is always shown.
 */
@Composable
private fun qualitySettingItem(
    quality: OutputQuality,
    onQualitySelected: (OutputQuality) -> Unit,
    modifier: Modifier = Modifier,
    loopFirst: Boolean = false
) {
    SettingItem(
        title = stringResource(R.string.mosaic_setting_quality_label),
        loopFirst = loopFirst,
        modifier = modifier,
    ) {
        SettingOptionItemSet {
            QualityOptions.forEach { option ->
                SettingOptionItem(
                    title = option.label(),
                    selected = quality == option,
                    onClick = { onQualitySelected(option) },
                )
            }
        }
    }
}

/**
 * Shared row layout. When stacked, the title and optional description sit above the content row;
 * otherwise they sit on the left with the content on the right.
 */
@Composable
private fun SettingItem(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    isTablet: Boolean = useTabletLayout(),
    loopFirst: Boolean = false,
    content: @Composable RowScope.() -> Unit = {},
) {
    // stacked comes from useTabletLayout() by default and from the caller's loopFirst. Only a
    // tablet with loopFirst false stacks.
    val stacked = isTablet && !loopFirst
    // Titles are white only when a description follows. Rows without one, such as smoothness and
    // quality, use the secondary text colour for their title.
    val titleColor = if (!description.isNullOrEmpty()) Color.White else PaletteColors.textSecondary

    if (stacked) {
        // Title and description above the options.
        Column(
            modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = title,
                color = titleColor,
                fontSize = 11.sp,
            )
            if (!description.isNullOrEmpty()) {
                Text(
                    text = description,
                    color = PaletteColors.textSecondary,
                    fontSize = 9.sp,
                )
            }
            // In the stacked layout, the content row spans the full width and its controls start
            // from the left.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    } else {
        // Title and description on the left, options on the right.
        Row(
            modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the options row does not need, which pushes
            // the options to the right edge.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = title,
                    color = titleColor,
                    fontSize = 11.sp,
                )
                if (!description.isNullOrEmpty()) {
                    Text(
                        text = description,
                        color = PaletteColors.textSecondary,
                        fontSize = 9.sp,
                    )
                }
            }
            // wrapContentWidth keeps the controls at their natural width next to the weighted text
            // column.
            Row(
                Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}

/**
 * Rounded container for a group of option buttons. The clip comes before the background so the
 * fill follows the rounded corners, and the 4dp padding sits inside that fill.
 */
@Composable
private fun SettingOptionItemSet(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier
            .clip(RoundedCornerShape(4.dp))
            .background(PaletteColors.surfaceVariant)
            .height(IntrinsicSize.Min)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * A single option button with a fixed 68dp by 32dp size and a centred label. Its text colour
 * animates between the disabled, selected and unselected colours.
 */
@Composable
private fun SettingOptionItem(
    title: String,
    onClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val textColor by animateColorAsState(
        targetValue = if (!enabled) {
            PaletteColors.textDisabled
        } else if (selected) {
            Color.White
        } else {
            PaletteColors.textTertiary
        },
        label = "buttonSelection",
    )

    // Option labels ignore the system font scale.
    CompositionLocalProvider(
        LocalDensity provides Density(LocalDensity.current.density, 1f)
    ) {
        // The highlight background is drawn only when selected. The click is turned off while the
        // option is selected, so tapping the current choice does not call onClick again.
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(4.dp))
                .background(if (selected) PaletteColors.surfaceHighlight else Color.Transparent)
                .size(68.dp, 32.dp)
                .fillMaxHeight()
                .safeClickable(
                    enabled = enabled && !selected,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The selected label is bold as well as white, so the selection shows through weight
            // as well as colour.
            Text(
                text = title,
                color = textColor,
                fontSize = 11.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/**
 * Smoothness labels reuse the low, medium and high quality strings, so the two pickers show the
 * same three words.
 */
@Composable
private fun OutputSmoothness.label() = when (this) {
    OutputSmoothness.Low -> stringResource(R.string.mosaic_action_bar_quality_low)
    OutputSmoothness.Medium -> stringResource(R.string.mosaic_action_bar_quality_medium)
    OutputSmoothness.High -> stringResource(R.string.mosaic_action_bar_quality_high)
}

/**
 * Both when expressions list every case without an else branch, so each enum must keep exactly
 * these three values or this code will not compile.
 */
@Composable
private fun OutputQuality.label() = when (this) {
    OutputQuality.Low -> stringResource(R.string.mosaic_action_bar_quality_low)
    OutputQuality.Medium -> stringResource(R.string.mosaic_action_bar_quality_medium)
    OutputQuality.High -> stringResource(R.string.mosaic_action_bar_quality_high)
}

/**
 * The order here is the left-to-right order of the smoothness buttons.
 */
private val SmoothnessOptions = listOf(
    OutputSmoothness.Low,
    OutputSmoothness.Medium,
    OutputSmoothness.High,
)

/**
 * The order here is the left-to-right order of the quality buttons.
 */
private val QualityOptions = listOf(
    OutputQuality.Low,
    OutputQuality.Medium,
    OutputQuality.High,
)
