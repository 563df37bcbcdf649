/*
 * Shows a row of duration choices in whole seconds, from one up to the number of seconds in
 * duration, highlights the selected one and reports clicks in microseconds. DurationOptions keeps
 * the selection in remembered state and draws each second with either the selected or the
 * unselected option composable. When there is more than one choice, the first is wrapped in a
 * tooltip. Slots past the last choice, up to four, are drawn disabled so the row keeps four
 * positions.
 */
package durationpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R.string as Strings
import app.theme.PaletteColors
import app.ui.component.DismissState
import app.ui.component.LdsTooltipBox
import compose.extension.plainClickable
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private val ButtonSize: Dp = 70.dp
private val Spacing: Dp = 16.dp
/**
 * Four buttons and three gaps: 4 × 70 + 3 × 16 = 328dp.
 */
private val ContentWidth: Dp = ButtonSize * 4 + Spacing * 3

// Options are shown in whole seconds; incoming and reported durations are in microseconds.
@Composable
internal fun DurationOptions(
    duration: Long,
    onDurationSelected: (Long) -> Unit,
    tooltipState: DismissState,
    modifier: Modifier = Modifier,
    maxDuration: Long? = null,
) {
    // inWholeSeconds truncates, so 2_900_000 µs gives 2, and anything under one second gives 0 and
    // an empty range.
    val max = duration.toDuration(DurationUnit.MICROSECONDS).inWholeSeconds
    val initialSeconds = maxDuration?.toDuration(DurationUnit.MICROSECONDS)?.inWholeSeconds
    val range = 1L..max
    // This is remembered without keys, so later changes to duration or maxDuration do not reset
    // the selection; when maxDuration is null, the longest choice starts selected.
    var selectedDuration by remember { mutableStateOf(initialSeconds ?: max) }

    Row(
        modifier = modifier.width(ContentWidth),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The index is used only to find the first option, which may get the tooltip.
        range.forEachIndexed { index, value ->
            val option: @Composable () -> Unit = if (value == selectedDuration) {
                // The selected option has no click handler, so tapping it again reports nothing.
                @Composable { SelectedDurationOption(value) }
            } else {
                @Composable {
                    // The lambda is keyed on value and onDurationSelected, so a new callback
                    // replaces the cached one; it updates the local selection before reporting.
                    UnSelectedDurationOption(
                        duration = value,
                        onClick = remember(value, onDurationSelected) {
                            { microseconds: Long ->
                                selectedDuration = value
                                onDurationSelected(microseconds)
                            }
                        },
                    )
                }
            }

            // The tooltip goes only on the first option, and only when there is more than one;
            // with range 1..1 the single option is drawn plain.
            if (index == 0 && value != range.last) {
                LdsTooltipBox(
                    tooltipText = stringResource(Strings.durationTooltip),
                    tooltipState = tooltipState,
                    targetContent = { option() },
                )
            } else {
                option()
            }
        }
        // Remaining slots up to four seconds are shown disabled.
        for (value in range.last + 1..4L) {
            // isEnabled = false disables the click and greys the text. The default onClick does
            // nothing.
            UnSelectedDurationOption(duration = value, isEnabled = false)
        }
    }
}

@Composable
private fun SelectedDurationOption(duration: Long, modifier: Modifier = Modifier) {
    // The selected pill is a fixed 70 by 27dp box, fully rounded and filled with the selection
    // colour.
    Box(
        modifier = modifier
            .size(ButtonSize, 27.dp)
            .clip(RoundedCornerShape(50.dp))
            .background(PaletteColors.selectedColor),
    ) {
        Text(
            text = stringResource(Strings.durationSeconds, duration),
            modifier = Modifier.align(Alignment.Center),
            style = TextStyle(
                color = Color.White,
                fontSize = 15.sp,
                lineHeight = 15.sp,
            ),
        )
    }
}

@Composable
private fun UnSelectedDurationOption(
    duration: Long,
    modifier: Modifier = Modifier,
    isEnabled: Boolean = true,
    onClick: (Long) -> Unit = ::onDurationIgnored
) {
    Box(
        modifier = modifier.size(ButtonSize, 27.dp),
    ) {
        // A click converts the shown seconds back to microseconds, so 3 becomes 3_000_000.
        Text(
            text = stringResource(Strings.durationSeconds, duration),
            modifier = modifier
                .align(Alignment.Center)
                .plainClickable(
                    enabled = isEnabled,
                    onClick = { onClick(duration.toDuration(DurationUnit.SECONDS).inWholeMicroseconds) },
                ),
            style = TextStyle(
                color = if (isEnabled) Color.White else PaletteColors.disabledText,
                fontSize = 15.sp,
                lineHeight = 15.sp,
            ),
        )
    }
}

/**
 * This default click handler discards the value; the disabled slots use it.
 */
private fun onDurationIgnored(duration: Long) = Unit
