/*
 * Converts each ClientConfig result from an encode flow into an EncodeUiState. A failure sets
 * Failure directly. A success passes its output file and the optional stream to generateMainImage,
 * then sets Ready or Failure depending on that second result. The collector reads the stream but
 * never closes it.
 */
package bratevo.ui

import androidx.compose.runtime.MutableState
import config.ClientConfig
import java.io.InputStream
import kotlinx.coroutines.flow.FlowCollector
import state.EncodeUiState

internal class EncodeResultCollector(
    private val stream: InputStream?,
    private val uiState: MutableState<EncodeUiState>
) : FlowCollector<ClientConfig> {

    override suspend fun emit(result: ClientConfig) {
        collectResult(result)
    }

    private suspend fun collectResult(result: ClientConfig) {
        when (result) {
            is ClientConfig.Failure -> {
                setUiState(uiState, EncodeUiState.Failure(result.reason))
            }

            else -> {
                // Results that are neither Failure nor Success leave the UI state unchanged.
                if (result !is ClientConfig.Success) return
                val mainImage = result.output.file
                val generateResult = generateMainImage(mainImage, stream)
                if (generateResult is ClientConfig.Failure) {
                    setUiState(uiState, EncodeUiState.Failure(generateResult.reason))
                } else if (generateResult is ClientConfig.Success) {
                    // Ready carries both the encode output and the generated image output.
                    setUiState(uiState, EncodeUiState.Ready(result.output, generateResult.output))
                }
            }
        }
    }
}
