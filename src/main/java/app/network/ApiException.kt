/*
 * Wraps each failed Retrofit call in one RuntimeException that carries a kind, the request URL,
 * the raw Response when there is one, and the Retrofit instance used later to decode the error
 * body. The Factory companion maps HTTP status codes to kinds in fromResponse and sends an
 * HttpException through the same mapping. It has separate builders for IO failures and for
 * anything else. Callers branch on kind and may call parseErrorBody to read the server's error
 * payload.
 */
package app.network

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import logging.Logger2
import java.io.IOException

class ApiException(
    message: String?,
    val url: String?,
    val response: Response<*>?,
    val kind: ErrorKind,
    exception: Throwable?,
    private val retrofit: Retrofit?
) : RuntimeException(message, exception) {

    companion object Factory {
        fun createBadRequest(url: String, response: Response<*>, retrofit: Retrofit): ApiException {
            val message = response.formatStatus()
            return ApiException(message, url, response, ErrorKind.BAD_REQUEST, null, retrofit)
        }

        fun fromResponse(response: Response<*>, retrofit: Retrofit): ApiException {
            val url = response.raw().request.url.toString()

            // Example: a 422 response becomes VALIDATION with the message "422" plus the reason
            // phrase, and a 500 falls to the else branch as HTTP; 401 and 403 both map to
            // UNAUTHENTICATED.
            return when (response.code()) {
                403 -> createUnauthenticated(url, response, retrofit)
                401 -> createUnauthenticated(url, response, retrofit)
                304 -> createNotModified(url, response, retrofit)
                422 -> createValidation(url, response, retrofit)
                400 -> createBadRequest(url, response, retrofit)

                else -> createHttp(url, response, retrofit)
            }
        }

        fun fromHttpException(exception: HttpException, retrofit: Retrofit): ApiException {
            // An HttpException without a Response has no status to map, so it is classed
            // UNEXPECTED and keeps the exception as its cause.
            val response = exception.response() ?: return createUnexpected(exception, retrofit)

            return fromResponse(response, retrofit)
        }

        fun createNotModified(url: String, response: Response<*>, retrofit: Retrofit?): ApiException {
            val message = response.formatStatus()
            return ApiException(message, url, response, ErrorKind.DATA_NOT_MODIFIED, null, retrofit)
        }

        fun createHttp(url: String, response: Response<*>, retrofit: Retrofit): ApiException {
            val message = response.formatStatus()
            return ApiException(message, url, response, ErrorKind.HTTP, null, retrofit)
        }

        fun createNetwork(exception: IOException, retrofit: Retrofit): ApiException {
            val message = exception.message
            // There is no url or response here, so parseErrorBody returns null for network errors.
            return ApiException(message, null, null, ErrorKind.NETWORK, exception, retrofit)
        }

        fun createUnauthenticated(url: String, response: Response<*>, retrofit: Retrofit? = null): ApiException {
            val message = response.formatStatus()
            return ApiException(message, url, response, ErrorKind.UNAUTHENTICATED, null, retrofit)
        }

        fun createUnexpected(exception: Throwable, retrofit: Retrofit): ApiException {
            return ApiException(exception.message, null, null, ErrorKind.UNEXPECTED, exception, retrofit)
        }

        fun createValidation(url: String, response: Response<*>, retrofit: Retrofit): ApiException {
            val message = response.formatStatus()
            return ApiException(message, url, response, ErrorKind.VALIDATION, null, retrofit)
        }

        /**
         * Builds the message from the status code and reason phrase, for example "404 Not Found".
         */
        private fun Response<*>.formatStatus(): String {
            return "${code()} ${message()}"
        }
    }

    /**
     * [NETWORK] Call failed with an IOException.
     * [HTTP] Call returned an unsuccessful HTTP status code not covered by the other kinds.
     * [VALIDATION] Call returned HTTP status code 422.
     * [BAD_REQUEST] Call returned HTTP status code 400.
     * [UNAUTHENTICATED] Call returned HTTP status code 403 or 401.
     * [DATA_NOT_MODIFIED] Call returned HTTP status code 304.
     * [UNEXPECTED] Call failed with any other exception.
     */
    enum class ErrorKind {
        NETWORK,
        HTTP,
        VALIDATION,
        BAD_REQUEST,
        UNAUTHENTICATED,
        DATA_NOT_MODIFIED,
        UNEXPECTED
    }

    @Throws(IOException::class)
    fun <T : Any> parseErrorBody(targetType: Class<T>): T? {
        val currentResponse = response
        // Returns null when there is no response, no error body or no Retrofit. A missing
        // converter raises IllegalArgumentException from Retrofit, which is logged and also turned
        // into null, while an IOException from convert propagates to the caller.
        val errorBody = currentResponse?.errorBody() ?: return null

        return try {
            retrofit?.responseBodyConverter<T>(targetType, emptyArray())?.convert(errorBody)
        } catch (e: IllegalArgumentException) {
            Logger2.error(e, "Failed to parse error body")
            null
        }
    }
}
