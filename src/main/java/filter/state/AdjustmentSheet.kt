/*
 * Renders an adjustment editing sheet: a header whose buttons call the controller, a list of
 * adjustment items, and a slider for the selected item. A layout mode is resolved from a feature
 * flag, the side-panel flag and the tablet flag. It decides whether the list and slider sit side
 * by side or stacked, and how wide the slider is. The selected item and a type-to-value map are
 * derived from the controller's state. Slider moves write into that map and send the new
 * adjustment to the controller. The controller's clearAll is called when the sheet first enters
 * composition.
 */
package filter.state

import adjustment.ui.AdjustmentList
import adjustmentlist.PhoneLayout
import adjustmentlist.Settings
import adjustmentlist.TabletLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import app.camera.FeatureFlags
import editor.R
import editor.ui.component.HeaderActionsButton as EditorHeader
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import adjustment.AdjustmentUiItemModel
import app.ui.component.LcsSlider as AdjustmentSlider
import app.compose.layout.WindowBreakpoint
import app.compose.layout.useTabletLayout as isTabletDevice
import app.compose.layout.isWindowWidthAtLeastBreakpoint as useWindowWidthAtLeast

/**
 * Internal value range of the slider, so an adjustment value stays within -1..1.
 */
private val sliderRange: ClosedFloatingPointRange<Float> = -1f..1f

/**
 * Range shown to the user; count() gives 201 values and is passed to the slider with the range
 * itself.
 */
private val sliderDisplayRange: IntRange = IntRange(-100, 100)

/** sliderRange의 중앙값 */
private val sliderCenter: Float =
    sliderRange.start + (sliderRange.endInclusive - sliderRange.start) / 2

/** 조정 항목을 고르고 슬라이더로 값을 바꾸는 조정 시트. 레이아웃에 따라 목록과 슬라이더 배치가 달라진다. */
@Composable
fun AdjustmentSheet(
    actionHandler: FilterController,
    modifier: Modifier = Modifier,
    isTablet: Boolean = isTabletDevice(),
    isEditorSidePanelLayout: Boolean = false,
    items: ImmutableList<AdjustmentUiItemModel> = AdjustmentRegistry.adjustments,
) {
    // Not remembered, so the mode is recomputed on every recomposition of this function.
    val layoutMode = resolveLayoutMode(
        isTablet = isTablet,
        isEditorSidePanelLayout = isEditorSidePanelLayout,
    )
    Column(
        modifier = modifier.padding(
            bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
        ),
    ) {
        val state = actionHandler.state
        val adjustments = state.appliedAdjustments
        val selectedType = state.selectedType
        // Keyed on selectedType, so a new derived state is created whenever the selection changes;
        // the result is null when no entry in items has that type.
        val selected by remember(selectedType) {
            derivedStateOf { findAdjustment(items, selectedType) }
        }
        // remember has no key, so this lambda keeps the adjustments list captured at first
        // composition. The map is rebuilt only when snapshot state read inside the lambda changes.
        // The slider also writes into the resulting map directly.
        val adjustmentValues by remember {
            derivedStateOf { adjustments.toAdjustmentMap() }
        }
        // 0이 아닌 조정값이 하나라도 있으면 변경 사항이 있는 것으로 본다
        val hasChanges by remember {
            // For example, {A: 0f, B: 0.3f} gives true, while an empty map or all zeros gives
            // false.
            derivedStateOf { adjustmentValues.any { it.value != 0f } }
        }

        // Arguments are positional: five action lambdas, then a constant true, the change flag and
        // the undo and redo availability flags from state.
        EditorHeader(
            { actionHandler.redo() },
            { actionHandler.commit() },
            { actionHandler.close() },
            { actionHandler.cancel() },
            { actionHandler.cancel() },
            true,
            hasChanges,
            state.isUndoAvailable,
            state.isRedoAvailable,
        )

        // The title is shown only in the side-panel mode.
        if (layoutMode == Settings.EditorLayout.SidePanel) {
            Text(
                text = stringResource(R.string.adjustment_title),
                modifier = Modifier
                    .padding(start = 16.dp, top = 24.dp, end = 16.dp)
                    .fillMaxWidth(),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }

        // The whole list and slider area scrolls as one column.
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
        ) {
            // Kept as a lambda so each layout branch below can pass its own modifier. On
            // selection, state.selectedType is set before the controller is notified, and that new
            // value re-keys selected.
            val adjustmentList: @Composable (Modifier) -> Unit = { listModifier ->
                AdjustmentList(
                    layoutMode,
                    items.toImmutableList(),
                    adjustmentValues.toImmutableMap(),
                    selected,
                    { item ->
                        state.selectedType = item.adjustmentType
                        actionHandler.select(item.adjustmentType)
                    },
                    listModifier,
                )
            }
            // Read here in composition because the calculation may query window size.
            val sliderWidthFraction = calculateSliderWidthFraction(layoutMode)
            val sliderPanel: @Composable (Modifier) -> Unit = { panelModifier ->
                AnimatedVisibility(
                    visible = selected != null,
                    modifier = panelModifier,
                    enter = expandVertically(),
                    exit = shrinkVertically(),
                ) {
                    // Copied to a local so the null check smart-casts. During the exit animation
                    // selected is already null, so nothing is drawn inside the shrinking panel.
                    val target = selected
                    if (target != null) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // A type missing from the map shows as 0f. onValueChange updates the
                            // map first so the slider and hasChanges react at once, then sends the
                            // adjustment to the controller. The centre value is passed twice, and
                            // the controller's undo is passed last.
                            AdjustmentSlider(
                                value = adjustmentValues[target.adjustmentType] ?: 0f,
                                onValueChange = { value ->
                                    adjustmentValues[target.adjustmentType] = value
                                    actionHandler.applyAdjustment(
                                        Filter.Adjustment(target.adjustmentType, value)
                                    )
                                },
                                valueRange = sliderRange,
                                modifier = Modifier.fillMaxWidth(sliderWidthFraction),
                                sliderDisplayRange.count(),
                                sliderDisplayRange,
                                true,
                                sliderCenter,
                                sliderCenter,
                                actionHandler::undo,
                            )
                        }
                    }
                }
            }

            // Each child gets weight(1f), so the list and the right-hand area split the row width
            // equally.
            if (layoutMode == TabletLayout) {
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    adjustmentList(
                        Modifier
                            .weight(1f)
                            .padding(top = 12.dp, bottom = 4.dp)
                    )
                    // Without the Spacer, the list's weight alone would fill the whole row when
                    // nothing is selected; the Spacer keeps the list at half width.
                    if (selected != null) {
                        sliderPanel(
                            Modifier
                                .weight(1f)
                                .padding(top = 24.dp)
                        )
                    } else {
                        Spacer(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        )
                    }
                }
            } else if (layoutMode is Settings.EditorLayout) {
                // Covers both Sheet and SidePanel, which stack the list above the slider.
                adjustmentList(Modifier.padding(top = 12.dp))
                sliderPanel(Modifier.padding(start = 16.dp, top = 40.dp, end = 16.dp))
            } else {
                // Phone layout uses extra horizontal padding, and the slider panel is indented
                // more than the list.
                adjustmentList(Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp))
                sliderPanel(Modifier.padding(start = 32.dp, top = 40.dp, end = 32.dp))
            }
        }
    }

    // 시트가 처음 표시될 때 한 번 호출
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once after the sheet enters composition and not on
        // recompositions.
        actionHandler.clearAll()
    }
}

/** 사이드패널이 아닌 에디터 시트 레이아웃에서 창 너비가 MEDIUM 이상이면 슬라이더를 절반 폭으로 표시 */
@Composable
private fun calculateSliderWidthFraction(layoutMode: Settings): Float {
    // Only the Sheet mode checks window width; the side panel, tablet and phone modes always get
    // full width. For example, Sheet on a MEDIUM window gives 0.5f.
    val isMediumWindow = when (layoutMode) {
        is Settings.EditorLayout.Sheet -> useWindowWidthAtLeast(WindowBreakpoint.MEDIUM)
        else -> false
    }
    return if (isMediumWindow) 0.5f else 1f
}

/**
 * 에디터 레이아웃(시트 vs 사이드패널) 또는 화면 크기(태블릿 vs 폰)에
 * 따라 적절한 Settings 결정하는 함수
 */
private fun resolveLayoutMode(
    isTablet: Boolean,
    isEditorSidePanelLayout: Boolean,
): Settings = when {
    // When the flag is on, it takes precedence, and isTablet is ignored.
    FeatureFlags.adaptiveLayoutEnabled -> when (isEditorSidePanelLayout) {
        true -> Settings.EditorLayout.SidePanel
        else -> Settings.EditorLayout.Sheet
    }

    isTablet -> TabletLayout
    else -> PhoneLayout
}

/** items의 타입이 targetType과 일치하는 첫 번째 항목을 반환 */
private fun findAdjustment(
    items: ImmutableList<AdjustmentUiItemModel>,
    targetType: FilterType.AdjustmentType?,
): AdjustmentUiItemModel? =
    items.firstOrNull { it.adjustmentType == targetType }

/** 조정 목록을 타입별 조정값 맵으로 변환 */
private fun List<Filter.Adjustment>.toAdjustmentMap():
    SnapshotStateMap<FilterType.AdjustmentType, Float> =
    mutableStateMapOf<FilterType.AdjustmentType, Float>().apply {
        // If the list holds the same type twice, the later value overwrites the earlier one:
        // [A=0.2, A=0.5] yields {A: 0.5}.
        this@toAdjustmentMap.forEach { put(it.adjustmentType, it.value) }
    }
