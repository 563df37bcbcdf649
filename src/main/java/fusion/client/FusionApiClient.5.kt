package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.get
import java.util.concurrent.CancellationException
import model.Seller
import sticker.model.SignupStep
import model.StickerCount
import model.StickerType
import token.TokenInfo
import token.TokenStorage

// Each endpoint builds a request, sends it and maps the outcome to an ApiResult.
class FusionApiClient(
    private val requestFactory: BuildType,
    private val tokenStore: TokenStorage,
    private val options: ClientOptions,
    private val errorMapper: ClientConfig,
    private val baseUrl: String,
) {
    @Volatile
    private var cachedToken: TokenInfo? = null

    private val httpClient = HttpClient()

    // region seller / sticker endpoints

    suspend fun getSeller(fallback: SignupStep): ApiResult<Seller> {
        return try {
            val response = httpClient.get("api/v1/my/seller") {
                url { addFallback(fallback, this, it) }
            }
            // Only 200 through 204 count as success; any other status, including 205 or 206,
            // becomes a failure.
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<Seller>())
            } else {
                // save() buffers the whole body in memory, so the error response can still be read
                // after this call has returned.
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (ce: CancellationException) {
            // Rethrown before the generic catch so coroutine cancellation keeps propagating
            // instead of being reported as an ExceptionError failure.
            throw ce
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    suspend fun getStickerCapacities(stickerType: StickerType): ApiResult<List<StickerCount>> {
        return try {
            val response = httpClient.get("api/v1/sticker_images_counts") {
                url { addStickerType(stickerType, this, it) }
            }
            // Same status range and error handling as getSeller.
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<List<StickerCount>>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    // endregion

}
