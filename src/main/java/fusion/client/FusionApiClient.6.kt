package fusion.client

import java.util.concurrent.CancellationException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.get
import sticker.model.StickerImageResponse
import sticker.model.StickerPackage
import token.TokenInfo
import token.TokenStorage

// Client for the user's sticker endpoints. Errors are returned as ApiResult.Failure;
// cancellation is rethrown.
class FusionApiClient internal constructor(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage,
    private val requestFactory: RequestFactory,
    private val errorMapper: ErrorMapper,
) {

    private val baseUrl = config.baseUrl.trimEnd('/')

    @Volatile
    private var cachedToken: TokenInfo? = null

    private val httpClient = HttpClient()

    suspend fun getStickerImages(stickerId: Long): ApiResult<List<StickerImageResponse>> {
        return try {
            val response = httpClient.get("api/v1/my/stickers/$stickerId/sticker_images")
            // Only 200 through 204 count as success; 205 and every other status go to the failure
            // branch.
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body())
            } else {
                // The response is saved so its body can still be read after this call returns.
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (exception: CancellationException) {
            // Cancellation is caught first because it is itself an Exception; rethrowing it lets
            // the coroutine stop instead of being reported as a Failure.
            throw exception
        } catch (exception: Exception) {
            // Any other error, including a success body that cannot be read as the expected type,
            // becomes an ExceptionError.
            ApiResult.Failure(ApiError.ExceptionError(exception))
        }
    }

    suspend fun getStickerPackage(stickerId: Long): ApiResult<StickerPackage> {
        return try {
            val response = httpClient.get("api/v1/my/stickers/$stickerId")
            // Same success range as getStickerImages.
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body())
            } else {
                // The response is saved so its body can still be read after this call returns.
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(exception))
        }
    }
}
