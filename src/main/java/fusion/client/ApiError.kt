package fusion.client

import app.model.error.ErrorBodyDto as UnprocessableContentError
import io.ktor.client.call.DoubleReceiveException
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

sealed class ApiError {
    data class ExceptionError(val exception: Exception) : ApiError() {
        /**
         * A local exception never has an HTTP status, so this is always null.
         */
        override val statusCode: Int? = null
    }

    data class ServerResponseError(val response: HttpResponse) : ApiError() {
        /**
         * Read from the response each time it is accessed, not stored.
         */
        override val statusCode: Int
            get() = response.status.value
    }

    abstract val statusCode: Int?

    /**
     * Reads the body of an unprocessable-entity response; null for any other error
     * or when the body can't be received.
     */
    suspend fun asUnprocessableError(): UnprocessableContentError? {
        // An exception error or any other status returns null without reading the body.
        if (this !is ServerResponseError || this.response.status != HttpStatusCode.UnprocessableEntity) return null
        // Only the two caught exception types become null; any other failure propagates to the
        // caller.
        return try {
            val call = response.call
            // The Kotlin type is optional when building the type info.
            val kotlinType = try {
                typeOf<UnprocessableContentError>()
            } catch (e: Throwable) {
                null
            }
            call.body(TypeInfo(UnprocessableContentError::class, kotlinType)) as UnprocessableContentError
        } catch (e: NoTransformationFoundException) {
            null
        } catch (e: DoubleReceiveException) {
            null
        }
    }
}
