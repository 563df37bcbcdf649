package fusion.client

import error.UnprocessableContentError
import kotlin.reflect.typeOf

sealed class ApiError {
    data class ExceptionError(val exception: Exception) : ApiError() {
        /**
         * A local exception never has an HTTP status, so this is always null.
         */
        override val statusCode: Int? = null
    }

    data class ServerResponseError(val response: kv.c_2) : ApiError() {
        /**
         * Read from the response each time it is accessed, not stored.
         */
        override val statusCode: Int
            get() = response.e().m0()
    }

    abstract val statusCode: Int?

    /**
     * Reads the body of an unprocessable-entity response; null for any other error
     * or when the body can't be received.
     */
    suspend fun asUnprocessableError(): UnprocessableContentError? {
        // An exception error or any other status returns null without reading the body.
        if (this !is ServerResponseError || this.response.e() != nv.c0_2.y.V()) return null
        // Only the two caught exception types become null; any other failure propagates to the
        // caller.
        return try {
            val call = response.B()
            // The Kotlin type is optional when building the type info.
            val kotlinType = try {
                typeOf<UnprocessableContentError>()
            } catch (e: Throwable) {
                null
            }
            call.a(jw.a_2(UnprocessableContentError::class, kotlinType)) as UnprocessableContentError
        } catch (e: xu.c_2) {
            null
        } catch (e: xu.a_2) {
            null
        }
    }
}
