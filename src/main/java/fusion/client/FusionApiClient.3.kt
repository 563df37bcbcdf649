package fusion.client

import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.get
import java.util.concurrent.CancellationException
import sticker.model.OfficialAccountFriendship
import sticker.model.PriceTier
import sticker.model.StickerType
import token.TokenInfo
import token.TokenStorage

/**
 * Calls return ApiResult instead of throwing. Only cancellation escapes.
 */
class FusionApiClient(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage,
    private val baseUrl: String
) {
    private val httpClient = config.httpClient
    @Volatile
    private var cachedToken: TokenInfo? = null

    suspend fun getOfficialAccountFriendship(): ApiResult<OfficialAccountFriendship> {
        return try {
            val response = httpClient.get("api/v1/my/official_account_friendship")
            // Only status codes 200 to 204 count as success.
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<OfficialAccountFriendship>())
            } else {
                // save() buffers the body in memory, so the error response stays readable after
                // this call returns.
                ApiResult.Failure(ApiError.ResponseError(response.call.save().response))
            }
        } catch (ex: CancellationException) {
            // Rethrown so coroutine cancellation still propagates. Without this, the catch below
            // would turn it into a Failure and the caller would carry on running.
            throw ex
        } catch (ex: Exception) {
            // Any other exception, including a failure to parse the body, becomes ExceptionError.
            ApiResult.Failure(ApiError.ExceptionError(ex))
        }
    }

    suspend fun getPriceTiers(
        stickerType: StickerType,
        campaignId: Long?,
        scope: String?
    ): ApiResult<List<PriceTier>> {
        return try {
            val response = httpClient.get("api/v1/my/price_tiers") {
                url { buildStickerUrl(stickerType, campaignId, scope, this, it) }
            }
            // Only status codes 200 to 204 count as success.
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<List<PriceTier>>())
            } else {
                ApiResult.Failure(ApiError.ResponseError(response.call.save().response))
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(ex))
        }
    }
}
