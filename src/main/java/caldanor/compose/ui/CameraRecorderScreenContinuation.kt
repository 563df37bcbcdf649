package caldanor.compose.ui

import editor.ui.component.g2_2
import s10.o0_2

/**
 * `CameraRecorderScreen` 의 코루틴 블록: [scaffoldState] 의 `b()` 에 대해 `S()` 가 끝날 때까지 기다린다.
 */
internal fun CameraRecorderScreenContinuation(scaffoldState: g2_2): suspend o0_2.() -> Unit = {
    scaffoldState.b().S()
}
