/*
 * Progress events from an encode: a percentage, a successful output, or an error.
 */
package app.encode2

sealed interface EncodeProgress {
    data class InProgress(val percent: Float) : EncodeProgress
    data class Success(val outputInfo: OutputInfo) : EncodeProgress
    data class Error(val error: EncodeError) : EncodeProgress
}
