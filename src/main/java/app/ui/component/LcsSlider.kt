/*
 * Wraps a Material 3 Slider with a custom thumb, a Canvas-drawn track, an optional snap marker and
 * an optional popup tooltip. Every value change from the inner Slider passes through snap handling
 * before it reaches the caller. Remembered state links onValueChange, onValueChangeFinished and
 * the thumb: the first change shows the tooltip, and finishing a drag starts a coroutine that
 * hides it after HideDelay. valueToFraction maps values to 0..1 fractions, which place the active
 * track, the snap marker and the tooltip label.
 */
package app.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.theme.PaletteColors
import compose.extension.dpToPx
import compose.extension.safePerformHapticFeedback
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val TrackHeight = 2.dp
private val ThumbSize = 20.dp
private val SnapPointSize = 10.dp
/**
 * TooltipSize and TooltipGap together set how far above the thumb centre the tooltip sits: -(48/2
 * + 26) = -50dp.
 */
private val TooltipSize = 48.dp
private val TooltipGap = 26.dp
private val HideDelay: Duration = 0.5.seconds

/**
 * The caller places this 10dp accent dot with a white border over the track to mark the snap
 * value.
 */
@Composable
private fun SnapPoint(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(PaletteColors.accent, CircleShape)
            .border(1.dp, Color.White, CircleShape)
            .size(SnapPointSize)
    )
}

@Composable
private fun Tooltip(value: Int, offset: IntOffset, modifier: Modifier = Modifier) {
    // The popup is not focusable and ignores back presses and outside clicks, so it does not take
    // input from the drag and stays until tooltipVisible turns false.
    Popup(
        alignment = Alignment.Center,
        offset = offset,
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // requiredSize keeps the circle at 48dp whatever constraints the popup passes in.
        Box(
            modifier = modifier
                .background(PaletteColors.tooltipBackground, CircleShape)
                .requiredSize(TooltipSize),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = value.toString(),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The active range is given as fractions of the width. Callers pass them by name, because
 * activeRangeEnd comes before activeRangeStart here.
 */
@Composable
private fun Track(
    activeRangeEnd: Float,
    activeRangeStart: Float,
    colors: SliderColors,
    modifier: Modifier = Modifier
) {
    val inactiveTrackColor = colors.inactiveTrackColor
    val activeTrackColor = colors.activeTrackColor
    val trackModifier = modifier
        .fillMaxWidth()
        .height(TrackHeight)
    Canvas(trackModifier) {
        drawTrack(activeRangeStart, activeRangeEnd, inactiveTrackColor, activeTrackColor)
    }
}

/**
 * activeRangeStart may be larger than activeRangeEnd, for example when trackStartValue sits above
 * value. The line is then drawn backwards but still covers the span between the two fractions.
 */
private fun DrawScope.drawTrack(
    activeRangeStart: Float,
    activeRangeEnd: Float,
    inactiveTrackColor: Color,
    activeTrackColor: Color
) {
    val isRtl = layoutDirection == LayoutDirection.Rtl
    val sliderLeft = Offset(0f, center.y)
    val sliderRight = Offset(size.width, center.y)
    // In RTL the track is drawn from right to left.
    val sliderStart = if (isRtl) sliderRight else sliderLeft
    val sliderEnd = if (isRtl) sliderLeft else sliderRight
    val trackStrokeWidth = TrackHeight.toPx()
    // The inactive line is drawn first so the active segment paints over it.
    drawLine(inactiveTrackColor, sliderStart, sliderEnd, trackStrokeWidth, StrokeCap.Round)
    // With width 200, start 0 and end 0.25, LTR draws x from 0 to 50. In RTL sliderStart.x is 200,
    // so the line runs from 200 to 200 + (-200)*0.25 = 150.
    val sliderValueStart = Offset(
        sliderStart.x +
                (sliderEnd.x - sliderStart.x) * activeRangeStart,
        center.y
    )
    val sliderValueEnd = Offset(
        sliderStart.x +
                (sliderEnd.x - sliderStart.x) * activeRangeEnd,
        center.y
    )
    drawLine(activeTrackColor, sliderValueStart, sliderValueEnd, trackStrokeWidth, StrokeCap.Round)
}

/**
 * Out-of-range values are clamped first. For range 0..100, a value of 150 gives 1.0 and 25 gives
 * 0.25. A range whose start is above its end returns 0.
 */
private fun valueToFraction(range: ClosedFloatingPointRange<Float>, value: Float): Float =
    if (range.isEmpty()) 0f else ((value.coerceIn(range) - range.start) / (range.endInclusive - range.start))

/**
 * labelRange is only used for the number shown in the tooltip. trackStartValue sets where the
 * highlighted track segment begins, so it can start mid-track.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LcsSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    steps: Int = 0,
    labelRange: IntRange = IntRange(valueRange.start.toInt(), valueRange.endInclusive.toInt()),
    showTooltip: Boolean = false,
    trackStartValue: Float = valueRange.start,
    snapValue: Float? = null,
    onDragFinished: (() -> Unit)? = null,
) {
    var tooltipVisible by remember { mutableStateOf(false) }
    // hideJob is the pending hide coroutine. wasInSnapRange records the previous callback's result
    // so only entry into the snap range is detected. snapEnteredMillis is the time of that entry.
    var hideJob by remember { mutableStateOf<Job?>(null) }
    var wasInSnapRange by remember { mutableStateOf(false) }
    var snapEnteredMillis by remember { mutableLongStateOf(0L) }

    // Values within 1% of the whole range around the snap value are pulled to it.
    val snapRange = remember(valueRange, snapValue) {
        // Without a snapValue this is null and no value counts as in range. Example: range 0..200
        // with snap 100 gives tolerance 2 and range 98..102. A snap at 0 gives 0..2 after
        // clamping.
        snapValue?.let {
            val tolerance = (valueRange.endInclusive - valueRange.start) * 0.01f
            (it - tolerance).coerceIn(valueRange)..(it + tolerance).coerceIn(valueRange)
        }
    }

    // This is recomputed on each composition and drives both the active track end and the tooltip
    // label.
    val fraction = valueToFraction(valueRange, value)

    val colors = SliderDefaults.colors(
        thumbColor = PaletteColors.accent,
        activeTrackColor = PaletteColors.accent,
        inactiveTrackColor = PaletteColors.trackInactive,
    )

    // Turning off minimum interactive size enforcement stops the slider being padded to a larger
    // touch target, so the Box height of ThumbSize holds.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        Box(modifier = modifier.height(ThumbSize)) {
            val coroutineScope = rememberCoroutineScope()
            val hapticFeedback = LocalHapticFeedback.current
            Slider(
                value = value,
                onValueChange = { newValue ->
                    if (showTooltip && (!tooltipVisible || hideJob != null)) {
                        // Show the tooltip immediately and cancel a pending hide.
                        hideJob?.cancel()
                        hideJob = null
                        tooltipVisible = true
                    }
                    val inSnapRange = snapRange != null && newValue in snapRange
                    if (inSnapRange && !wasInSnapRange) {
                        hapticFeedback.safePerformHapticFeedback(HapticFeedbackType.LongPress)
                        snapEnteredMillis = System.currentTimeMillis()
                    }
                    // Hold the snap value for a short moment after entering the snap range.
                    onValueChange(
                        if (inSnapRange && snapValue != null &&
                            System.currentTimeMillis() - snapEnteredMillis < 300L
                        ) snapValue else newValue
                    )
                    wasInSnapRange = inSnapRange
                },
                onValueChangeFinished = {
                    if (showTooltip) {
                        // The finished job stays referenced in hideJob, so the next onValueChange
                        // sees it as non-null and shows the tooltip again.
                        hideJob = coroutineScope.launch {
                            delay(HideDelay)
                            tooltipVisible = false
                        }
                    }
                    onDragFinished?.invoke()
                },
                colors = colors,
                steps = steps,
                thumb = {
                    Box(
                        modifier = Modifier
                            .background(PaletteColors.accent, CircleShape)
                            .border(2.dp, Color.White, CircleShape)
                            .size(ThumbSize)
                    ) {
                        // The tooltip is composed inside the thumb Box, so its centre-aligned
                        // popup follows the thumb as it moves.
                        if (showTooltip && tooltipVisible) {
                            // The negative y moves the popup up from the thumb centre, converted
                            // from dp to whole pixels.
                            val tooltipOffset = IntOffset(0, -(TooltipSize / 2 + TooltipGap).dpToPx().toInt())
                            Tooltip(
                                value = (fraction * (labelRange.last - labelRange.first) + labelRange.first).roundToInt(),
                                offset = tooltipOffset
                            )
                        }
                    }
                },
                track = {
                    BoxWithConstraints(contentAlignment = Alignment.CenterStart) {
                        Track(
                            activeRangeEnd = fraction,
                            activeRangeStart = valueToFraction(valueRange, trackStartValue),
                            colors = colors,
                        )
                        if (snapValue != null) {
                            val snapFraction = valueToFraction(valueRange, snapValue)
                            // Subtracting half the marker size centres it on the snap point. With
                            // maxWidth 200dp and snapFraction 0.5 the offset is -5 + 100 = 95dp,
                            // so the 10dp dot spans 95..105dp.
                            val snapOffsetX = -SnapPointSize / 2 + maxWidth * snapFraction
                            SnapPoint(Modifier.offset { IntOffset(snapOffsetX.toPx().toInt(), 0) })
                        }
                    }
                },
                valueRange = valueRange,
            )
        }
    }
}
