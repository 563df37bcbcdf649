package apng2

/**
 * Each result carries exactly one outcome: a cause, warning text, or success.
 */
sealed class EncodeStatus {
    data class Error(val reason: Throwable): EncodeStatus()
    data class Warning(val reason: String) : EncodeStatus()
    object SuccessStatus : EncodeStatus()
}
