package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import sticker.model.DeviceTokenRequest
import sticker.model.DeviceTokenResponse
import sticker.model.ExternalImageBody2
import token.TokenInfo
import token.TokenStorage

/**
 * Every call returns an ApiResult instead of throwing; only coroutine cancellation reaches the
 * caller.
 */
class FusionApiClient(
    private val config: ApiConfig = ApiConfig(),
    private val tokenStore: TokenStorage = EncryptedTokenStorage()
) {
    private val baseUrl = config.baseUrl.trimEnd('/')

    @Volatile
    private var cachedToken: TokenInfo? = null

    private val httpClient: HttpClient = HttpClient(CIO) {
        // JSON serialization
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = config.prettyLogging
                ignoreUnknownKeys = true
                encodeDefaults = true
                isLenient = true
                // A null or unknown enum value for a non-null property that has a default decodes
                // to that default instead of failing.
                coerceInputValues = true
                // Null properties are left out of request bodies rather than sent as explicit
                // nulls.
                explicitNulls = false
            })
        }
    }

    // ── Core Request Methods ─────────────────────────

    suspend fun postDeviceToken(
        deviceTokenRequest: DeviceTokenRequest
    ): ApiResult<DeviceTokenResponse> {
        return try {
            val response = httpClient.post {
                setBody(deviceTokenRequest)
                contentType(ContentType.Application.Json)
                url("api/v1/my/devices")
            }
            // Only 200 through 204 count as success; any other status, such as 206 or 304, becomes
            // a ServerResponseError.
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<DeviceTokenResponse>())
            } else {
                // Save the call so the error response stays readable afterwards
                ApiResult.Failure(
                    ApiError.ServerResponseError(response.call.save().response)
                )
            }
        } catch (e: CancellationException) {
            throw e // Don't catch coroutine cancellation
        } catch (e: Exception) {
            ApiResult.Failure(
                ApiError.ExceptionError(e)
            )
        }
    }

    suspend fun postExternalImage(
        externalImage: ExternalImageBody2
    ): ApiResult<ByteArray> {
        return try {
            val response = httpClient.post("api/v2/external_image") {
                contentType(ContentType.Application.Json)
                setBody(externalImage)
            }
            if (response.status.value in 200..204) {
                // The whole image is read into memory as one array.
                ApiResult.Success(response.body<ByteArray>())
            } else {
                // Save the call so the error response stays readable afterwards
                ApiResult.Failure(
                    ApiError.ServerResponseError(response.call.save().response)
                )
            }
        } catch (e: CancellationException) {
            // Must stay ahead of the Exception catch, because CancellationException is itself an
            // Exception and would otherwise become an ExceptionError.
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(
                ApiError.ExceptionError(e)
            )
        }
    }
}
