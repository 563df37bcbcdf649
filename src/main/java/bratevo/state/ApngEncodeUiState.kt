package bratevo.state

import com.linecorp.caldanor.animatedsticker.model.EncodeInfo

/** The encoder test page's state: nothing encoded yet, encoding, the result, or the error. */
sealed class ApngEncodeUiState {
    object Idle : ApngEncodeUiState()
    object Loading : ApngEncodeUiState()
    data class Done(val mainImageInfo: EncodeInfo?, val campaignImageInfo: EncodeInfo?) : ApngEncodeUiState()
    data class Error(val error: Throwable) : ApngEncodeUiState()
}
