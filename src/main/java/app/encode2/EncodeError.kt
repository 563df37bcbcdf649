/*
 * Encoding failures: either a thrown error or an output that is too large.
 */
package app.encode2

sealed interface EncodeError {
    data class EncodingError(val error: Throwable) : EncodeError
    data class FileTooLargeError(val fileSizeByte: Long) : EncodeError
}
