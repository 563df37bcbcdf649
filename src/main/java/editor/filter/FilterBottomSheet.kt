/*
 * Renders the effect-editing bottom sheet: a header of actions, a categorized list of effect types
 * and a slider for the selected effect's strength. FilterBottomSheet reads its state from
 * actionHandler.effectHistoryHandler and keeps a map from effect type id to slider value. Slider
 * drags go to previewEffect and list taps go to selectEffect. The layout depends on isExpanded and
 * isTabletLayout, and on first composition the sheet calls actionHandler.reset().
 */
package editor.filter

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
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
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import filter.FilterTheme
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType

import kotlinx.collections.immutable.ImmutableList

import app.compose.layout.useTabletLayout
import app.filter.EffectCategoryIndex
import app.resources.R.string as Strings
import app.ui.component.LcsSlider as EditorSlider
import effectlist.CategorizedEffectList
import editor.ui.component.HeaderActionsButton as HeaderActions

/**
 * Slider values run from 0 to 1; the callers' ?: 0f fallback and the 1f default in
 * onEffectTypeSelected both lie inside this range.
 */
private val EffectValueRange = 0f..1f
/**
 * Both ends are inclusive, so EffectStepRange.count() passed to the slider is 101, not 100.
 */
private val EffectStepRange = 0..100

@Composable
private fun EffectSlider(
    enabled: Boolean,
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The slider is kept in composition while it animates out, so its content still runs after
    // enabled turns false.
    AnimatedVisibility(
        visible = enabled,
        enter = expandVertically(),
        exit = shrinkVertically(),
    ) {
        // Keeps the last value so the slider does not jump while it is hiding.
        val sliderValue = remember { mutableFloatStateOf(value) }
        // Reruns only when enabled flips: on true it copies the caller's value in, and on false it
        // keeps the last value it had.
        LaunchedEffect(enabled) {
            sliderValue.floatValue = if (enabled) value else sliderValue.floatValue
        }
        // When the selection is cleared, callers pass 0f. While shrinking, the slider shows the
        // remembered value, e.g. 0.6, so the thumb does not snap to 0 mid-animation.
        val currentValue = if (enabled) value else sliderValue.floatValue
        EditorSlider(
            currentValue,
            { nextValue ->
                sliderValue.floatValue = nextValue
                // The local copy is updated before notifying, so the value remembered for the exit
                // animation matches the last drag.
                onValueChange(nextValue)
            },
            EffectValueRange,
            modifier.fillMaxWidth(),
            EffectStepRange.count(),
            EffectStepRange,
            true,
            EffectValueRange.start,
            EffectValueRange.endInclusive,
            onValueChangeFinished,
        )
    }
}

@Composable
fun FilterBottomSheet(
    actionHandler: FilterEditorActions,
    effectTypes: ImmutableList<FilterType.EffectType>,
    modifier: Modifier = Modifier,
    isTabletLayout: Boolean = useTabletLayout(),
    isExpanded: Boolean = false,
) {
    // When expanded, no bottom inset is applied. Otherwise the navigation bar height is added so
    // the content clears the system bar.
    Column(
        modifier = modifier.padding(
            bottom = if (isExpanded) {
                0.dp
            } else {
                WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            },
        ),
    ) {
        // effects is read once here and captured by the derivedStateOf below.
        val uiState = actionHandler.effectHistoryHandler
        val effects = uiState.effects
        // Recomputed when selectedType changes. It is null if the selected type is not among
        // effectTypes.
        val selectedEffect by remember(uiState.selectedType) {
            derivedStateOf { effectTypes.find { it == uiState.selectedType } }
        }
        // Maps each effect type id in effects to its value, e.g. id 3 → 0.4. onValueChange writes
        // into this same map, so the slider follows drags at once.
        val effectValuesMap by remember {
            derivedStateOf {
                mutableStateMapOf<Int, Float>().apply {
                    for (effect in effects) {
                        put(effect.effectType.id, effect.value)
                    }
                }
            }
        }
        // Drags with no selected effect are dropped. Otherwise the value is stored under the
        // effect's id and sent for preview.
        val onValueChange: (Float) -> Unit = { value ->
            val effectType = selectedEffect
            if (effectType != null) {
                effectValuesMap[effectType.id] = value
                actionHandler.previewEffect(Filter.Effect(effectType, value))
            }
        }
        // Reopens a type with its stored value, e.g. 0.4 for id 3. A type not in the map, such as
        // id 7, starts at 1f.
        val onEffectTypeSelected: (FilterType.EffectType) -> Unit = { effectType ->
            actionHandler.selectEffect(Filter.Effect(effectType, effectValuesMap[effectType.id] ?: 1f))
        }
        // Tracks only whether something is selected, so the header recomposes only when that
        // changes.
        val hasSelection by remember { derivedStateOf { uiState.selectedType != null } }

        // The arguments are positional, so their order must follow HeaderActionsButton's parameter
        // list.
        HeaderActions(
            actionHandler::cancel,
            actionHandler::close,
            actionHandler::confirm,
            actionHandler::undo,
            actionHandler::undo,
            true,
            hasSelection,
            uiState.isUndoEnabled,
            uiState.isRedoEnabled,
        )

        // The expanded layout shows a title and places the slider over the list in one box.
        if (isExpanded) {
            Text(
                text = stringResource(Strings.image_deform_list_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            // weight(1f) gives the box the column's remaining height. The slider is drawn after
            // the list, so it sits on top, aligned to the top center.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopCenter,
            ) {
                EffectList(
                    true,
                    effectTypes,
                    selectedEffect,
                    onEffectTypeSelected,
                    actionHandler::selectCategory,
                    Modifier.fillMaxSize(),
                )
                // The handler is keyed on Unit, so the pointer input block is not restarted on
                // recomposition.
                EffectSlider(
                    enabled = selectedEffect != null,
                    value = effectValuesMap[selectedEffect?.id] ?: 0f,
                    onValueChange = onValueChange,
                    onValueChangeFinished = actionHandler::redo,
                    modifier = Modifier
                        .pointerInput(Unit, NoOpPointerHandler)
                        .padding(start = 32.dp, end = 32.dp, bottom = 24.dp),
                )
            }
        } else {
            // The collapsed layout scrolls vertically, so the list and slider can exceed the sheet
            // height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // On tablets, the slider is centered at half the width. On phones, it spans the
                // width minus 32.dp on each side.
                if (isTabletLayout) {
                    EffectList(
                        false,
                        effectTypes,
                        selectedEffect,
                        onEffectTypeSelected,
                        actionHandler::selectCategory,
                        Modifier.padding(top = 16.dp),
                    )
                    Box(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 24.dp, end = 16.dp)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        EffectSlider(
                            enabled = selectedEffect != null,
                            value = effectValuesMap[selectedEffect?.id] ?: 0f,
                            onValueChange = onValueChange,
                            onValueChangeFinished = actionHandler::redo,
                            modifier = Modifier.fillMaxWidth(0.5f),
                        )
                    }
                } else {
                    EffectList(
                        false,
                        effectTypes,
                        selectedEffect,
                        onEffectTypeSelected,
                        actionHandler::selectCategory,
                        Modifier.padding(top = 16.dp),
                    )
                    EffectSlider(
                        enabled = selectedEffect != null,
                        value = effectValuesMap[selectedEffect?.id] ?: 0f,
                        onValueChange = onValueChange,
                        onValueChangeFinished = actionHandler::redo,
                        modifier = Modifier.padding(start = 32.dp, top = 24.dp, end = 32.dp),
                    )
                }
            }
        }
    }

    // The Unit key runs this once each time the sheet enters composition, after its first frame is
    // composed.
    LaunchedEffect(Unit) {
        actionHandler.reset()
    }
}

@Composable
private fun EffectList(
    isExpanded: Boolean,
    effectTypes: ImmutableList<FilterType.EffectType>,
    selectedEffectType: FilterType.EffectType?,
    onEffectTypeSelected: (FilterType.EffectType) -> Unit,
    onEffectCategorySelected: (FilterTheme) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The index is rebuilt only when the effectTypes instance changes.
    val categoryIndex = remember(effectTypes) { EffectCategoryIndex(effectTypes) }
    // isExpanded goes last here, though EffectList takes it first.
    CategorizedEffectList(
        categoryIndex,
        selectedEffectType,
        onEffectTypeSelected,
        onEffectCategorySelected,
        modifier,
        isExpanded,
    )
}
