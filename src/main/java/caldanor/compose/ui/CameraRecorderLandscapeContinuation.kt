package caldanor.compose.ui

import app.camera.recorder.CameraRecorderViewModel.CameraState
import app.ui.component.m4_2
import s10.o0_2

/**
 * `CameraRecorderLandscapeContent` 의 코루틴 블록: [cameraState] 가 `isReadyToRecord()` 이면 `h()` 를 호출한다.
 */
internal fun CameraRecorderLandscapeContinuation(
    cameraState: CameraState,
    dismissState: m4_2,
): suspend o0_2.() -> Unit = {
    if (cameraState.isReadyToRecord()) {
        // When the camera is not ready, the block ends without calling h().
        dismissState.h()
    }
}
