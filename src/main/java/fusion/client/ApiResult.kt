/*
 * Holds a call outcome as either returned data or an ApiError; getOrThrow throws
 * IllegalStateException on Failure.
 */
package fusion.client

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Failure<T>(val error: ApiError) : ApiResult<T>()

    fun getOrThrow(): T {
        return when (this) {
            is Success -> data
            else -> throw IllegalStateException("Couldn't get data from Failure")
        }
    }
}
