/*
 * Draws a hue slider beside a saturation/value plane and turns their combined drag flag into
 * start, progress and end callbacks. rememberHsvColorPanelState builds the plane state first and
 * then the hue state, whose change handler pushes each new hue into the plane. It wraps both
 * states and the three callbacks in one holder. The composable watches that holder's derived color
 * and dragging values in an effect, and it keeps its own remembered flag of whether a drag start
 * was already reported.
 */
package editor.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.editor.HsvColor

/**
 * 색 설정 판넬 UI
 * @param hsvColorPanelState HSV 색 관련 상태
 */
@Composable
fun HsvColorPanel(
    hsvColorPanelState: HsvColorPanelState,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        VerticalHueSliderBar(hsvColorPanelState.hueSliderBarState, Modifier.height(120.dp))
        SaturationValuePlane(hsvColorPanelState.saturationValuePlaneState, Modifier.height(120.dp))
    }

    // 직전 드래그 여부를 기억해 시작/진행/종료 콜백을 구분한다
    var isDragging by remember { mutableStateOf(false) }
    // The effect restarts on every change of dragging or color, so each color change during a drag
    // reaches onDragging; the first change only fires onDragStart.
    LaunchedEffect(hsvColorPanelState.dragging, hsvColorPanelState.color) {
        if (hsvColorPanelState.dragging && !isDragging) {
            hsvColorPanelState.onDragStart.invoke(hsvColorPanelState.color)
            isDragging = true
        } else if (hsvColorPanelState.dragging) {
            hsvColorPanelState.onDragging.invoke(hsvColorPanelState.color)
        } else if (!hsvColorPanelState.dragging && isDragging) {
            // When dragging goes from true to false, the final color is reported once and the flag
            // resets; if no drag was ever reported, nothing is called.
            hsvColorPanelState.onDragEnd.invoke(hsvColorPanelState.color)
            isDragging = false
        }
    }
}

/**
 * HSV 색 판넬 상태 생성
 * @param hue 초기 색상값
 * @param saturation 초기 채도
 * @param value 초기 명도
 */
@Composable
fun rememberHsvColorPanelState(
    hue: Float,
    saturation: Float,
    value: Float,
    onDragStart: (HsvColor) -> Unit = {},
    onDragEnd: (HsvColor) -> Unit = {},
    onDragging: (HsvColor) -> Unit = {},
): HsvColorPanelState {
    val saturationValuePlaneState = rememberSaturationValuePlaneState(hue, SaturationValue(saturation, value))
    // The hue is forwarded so the plane's colors follow the slider.
    val hueSliderBarState = rememberHueSliderBarState(hue) { saturationValuePlaneState.updateHue(it) }
    // Because the callbacks are keys, passing new lambdas on recomposition creates a new holder.
    return remember(saturationValuePlaneState, hueSliderBarState, onDragEnd, onDragStart, onDragging) {
        HsvColorPanelState(onDragStart, onDragEnd, onDragging, hueSliderBarState, saturationValuePlaneState)
    }
}
