/*
 * The result of an encode: an error with its cause, a warning with a message, or success.
 */
package apng2

sealed class EncodeStatus {
    data class ErrorStatus(val reason: Throwable): EncodeStatus()
    data class WarningStatus(val reason: String) : EncodeStatus()
    object SuccessStatus : EncodeStatus()
}
