package animatedsticker.model

import com.linecorp.caldanor.animatedsticker.model.EncodeInfo

/** What an APNG encode reports: its progress (0 to 1), its failure, or the sticker it wrote. */
sealed class EncodeResult {
    data class Progress(val progress: Float) : EncodeResult()
    data class Error(val error: Throwable) : EncodeResult()
    data class Success(val info: EncodeInfo) : EncodeResult()
}
