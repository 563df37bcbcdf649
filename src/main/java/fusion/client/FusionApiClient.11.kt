package fusion.client

import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

import java.util.concurrent.CancellationException

import sticker.model.AuthorNameDto

import token.TokenInfo
import token.TokenStorage

class FusionApiClient(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage,
    private val requestFactory: BuildType
) {
    private val errorMapper = config.errorMapper
    private val baseUrl: String = config.baseUrl.value

    private val httpClient = config.constructHttpClient()

    @Volatile
    private var cachedToken: TokenInfo? = null

    suspend fun deleteToken(): ApiResult<Unit> = try {

        val result = httpClient.request {
            method = HttpMethod.Delete
            url("api/v1/token")
        }

        // Only statuses 200 to 204 count as success. Every other status, including other 2xx
        // codes, becomes a ServerResponseError.
        when (result.status.value) {
            in 200..204 -> ApiResult.Success(result.body<Unit>())

            else -> {
                // Buffer the call so the error response body stays readable
                val error = result.call.save()
                ApiResult.Failure(ApiError.ServerResponseError(error.response))
            }
        }
    } catch (e: CancellationException) {
        // Rethrow cancellation so the calling coroutine still stops. Without this, the Exception
        // catch below would turn a cancel into an ordinary Failure.
        throw e
    } catch (e: Exception) {
        // Request and body-decoding errors come back as values, so this method throws only on
        // cancellation.
        ApiResult.Failure(ApiError.ExceptionError(e))
    }

    suspend fun getAuthorNames(): ApiResult<List<AuthorNameDto>> = try {
        val result = httpClient.request {
            url("api/v1/my/author_names")
            method = HttpMethod.Get
        }

        // Same success range as deleteToken.
        when (result.status.value) {
            in 200..204 -> ApiResult.Success(result.body<List<AuthorNameDto>>())

            else -> {
                // Buffer the call so the error response body stays readable
                val error = result.call.save()
                ApiResult.Failure(ApiError.ServerResponseError(error.response))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Failure(ApiError.ExceptionError(e))
    }
}
