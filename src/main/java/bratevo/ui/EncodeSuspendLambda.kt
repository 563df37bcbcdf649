/*
 * Runs an encode for a URI and feeds its results into the UI state; if no config is set, it
 * returns early and the state is not changed.
 */
package bratevo.ui

import androidx.compose.runtime.MutableState
import app.encode.EncodeUseCaseConfig
import app.sticker.tempfile.TempFileManager
import state.EncodeUiState

internal suspend fun encodeSuspendLambda(
    useCaseConfig: androidx.compose.runtime.MutableState<EncodeUseCaseConfig?>,
    context: android.content.Context,
    uri: android.net.Uri,
    tempFileManager: TempFileManager,
    uiState: MutableState<EncodeUiState>
) {
    val config = useCaseConfig.value ?: return
    // Loading is set before the encode flow is created and collected.
    setUiState(uiState, EncodeUiState.Loading)
    val resultFlow = createEncodeTask(context, uri, config, tempFileManager)
    // 캠페인 프레임을 쓰는 설정이면 프레임 이미지 에셋을 연다
    val inputStream = if (config.useCampaignFrame) context.assets.open("campaign_frame.png") else null
    try {
        resultFlow.collect(
            EncodeResultCollector(inputStream, uiState)
        )
    } finally {
        // The finally block closes the asset stream even if collection throws or is cancelled.
        inputStream?.close()
    }
}
