package caldanor.compose.ui

import androidx.compose.runtime.e2_2
import app.camera.recorder.CameraRecorderViewModel.UiState
import s10.o0_2

/**
 * `CameraRecorderLandscapeContent` 의 코루틴 블록: [uiState] 가 `Idle` 이 아니면 사이드바 표시 상태를 끈다.
 */
internal fun CameraRecorderLandscapeSelectionContinuation(
    uiState: UiState,
    sideBarVisible: e2_2<Boolean>,
): suspend o0_2.() -> Unit = {
    if (uiState !is UiState.Idle) {
        // Only Idle leaves the side bar state untouched; every other UiState hides it.
        setSideBarVisible(sideBarVisible, false)
    }
}
