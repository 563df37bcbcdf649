package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.get
import java.util.concurrent.CancellationException
import sticker.model.ObdenexPackage
import sticker.model.Font
import token.TokenInfo
import token.TokenStorage

/**
 * Every call returns an ApiResult instead of throwing; only coroutine cancellation escapes.
 */
internal class FusionApiClient(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage,
    private val requestFactory: FusionRequestFactory,
    private val errorMapper: FusionErrorMapper,
    private val baseUrl: String,
    private val http: HttpClient,
) {
    /**
     * Volatile makes a token set on one thread visible to readers on other threads.
     */
    @Volatile
    private var cachedToken: TokenInfo? = null

    suspend fun getObdenexPackages(): ApiResult<List<ObdenexPackage>> {
        return try {
            val response = http.get("api/v2/my/frames/package")
            // Only 200..204 carry a body to parse; any other status keeps the saved response as the error
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<List<ObdenexPackage>>())
            } else {
                // save() buffers the body in memory, so the error response stays readable after
                // this call returns.
                ApiResult.Failure(ApiError.HttpError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.Unexpected(e))
        }
    }

    suspend fun getFonts(): ApiResult<List<Font>> {
        return try {
            val response = http.get("api/v2/fonts")
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<List<Font>>())
            } else {
                ApiResult.Failure(ApiError.HttpError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.Unexpected(e))
        }
    }

}
