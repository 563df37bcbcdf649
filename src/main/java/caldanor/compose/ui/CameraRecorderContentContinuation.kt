package caldanor.compose.ui

import editor.ui.component.j2_2
import s10.o0_2

/**
 * `CameraRecorderContent` 의 코루틴 블록: [sheetState] 의 `J()` 가 끝날 때까지 기다린다.
 */
internal fun CameraRecorderContentContinuation(sheetState: j2_2): suspend o0_2.() -> Unit = {
    sheetState.J()
}
