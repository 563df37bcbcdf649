package editor.ui.component

import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue

import app.editor.HsvColor

/**
 * HSV 색 판넬 상태
 * @onDragStart 색 설정 시작 시 호출될 콜백
 * @onDragging 색 설정 중 호출될 콜백
 * @onDragEnd 색 설정 완료 시 호출될 콜백
 * @param hueSliderBarState 색상값 UI 상태
 * @param saturationValuePlaneState 채도/명도 UI 상태
 */
@Stable
class HsvColorPanelState(
    val onDragStart: (HsvColor) -> Unit,
    val onDragEnd: (HsvColor) -> Unit,
    val onDragging: (HsvColor) -> Unit,
    val hueSliderBarState: HueState,
    val saturationValuePlaneState: ColorPickerState,
) {
    /**
     * Recomputed whenever the slider's hue or the plane's saturation or value changes.
     */
    val color: HsvColor by derivedStateOf {
        HsvColor(
            hueSliderBarState.hue,
            saturationValuePlaneState.saturation,
            saturationValuePlaneState.value
        )
    }

    /**
     * Either control counts, so overlapping drags on both read as one drag.
     */
    val dragging: Boolean by derivedStateOf {
        hueSliderBarState.isDragging || saturationValuePlaneState.isDragging
    }
}
