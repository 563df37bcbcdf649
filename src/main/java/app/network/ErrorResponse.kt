package app.network

import com.linecorp.caldanor.network.response.ErrorResponse

/**
 * Null when there is no error body or it cannot be converted. May throw IOException.
 */
fun ApiException.toErrorResponse(): ErrorResponse? {
    return this.parseErrorBody(ErrorResponse::class.java)
}

/**
 * True only for an ApiException of kind VALIDATION, which comes from HTTP 422.
 */
fun Throwable.isValidationError(): Boolean {
    return this is ApiException && this.kind == ApiException.ErrorKind.VALIDATION
}

/** True for any error the API client raised (HTTP, network or conversion), whatever its kind. */
fun Throwable.isApiException(): Boolean = this is ApiException
