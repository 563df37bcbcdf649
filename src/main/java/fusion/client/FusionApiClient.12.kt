package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.get
import io.ktor.client.request.url
import java.util.concurrent.CancellationException
import sticker.model.Campaign
import sticker.model.ObdeNexCategory
import sticker.model.StickerType2
import token.TokenInfo
import token.TokenStorage

/**
 * Fusion API Client
 */
class FusionApiClient(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage
) {
    /**
     * Volatile so the bearer loader sees a token written from another thread.
     */
    @Volatile
    private var cachedToken: TokenInfo? = null

    private val baseUrl: String? get() {
        // Case-insensitive; every value other than "production" selects the stage URL.
        val isProduction = config.endpoint.lowercase() == "production"
        val base = if (isProduction) config.prodApiUrl else config.stageApiUrl
        // A blank version leaves the base as is; version "v2" appends "/v2".
        return if (config.version.isBlank()) base else "$base/${config.version}"
    }

    private val errorMapper = ClientConfig { httpResponse ->
        try {
            // If the error body cannot be parsed, the parse exception is reported instead.
            val errorBody = httpResponse.body<ErrorBody>()
            ApiError.ServerResponseError(errorBody.response)
        } catch (e: Exception) {
            ApiError.ExceptionError(e)
        }
    }

    private val httpClient = HttpClient {
        expectSuccess = true
        install(ClientContentNegotiation) { json(fusionJson) }
        install(ClientHttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
        }
        install(ClientResponseValidation, errorMapper)
        install(ClientAuth) { bearer { loadTokens { cachedToken } } }

    }

    private val requestFactory = BuildType {
        URLBuilderJVM().apply {
            baseUrl?.let { path(it) }
        }
    }

    suspend fun getCampaign(campaignId: Long): ApiResult<Campaign> {
        return try {
            val response = httpClient.get {
                url("api/v1/my/campaigns/$campaignId")

            }
            val status = response.status.value
            // Only 200..204 count as success; any other status that gets this far, such as 205,
            // becomes a server error.
            if (status in 200..204) {
                ApiResult.Success(response.body())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            // Rethrow cancellation so a cancelled coroutine stops instead of being reported as a
            // Failure result.
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    suspend fun getObdeNexCategories(stickerType: StickerType2): ApiResult<List<ObdeNexCategory>> {
        return try {
            val response = httpClient.get {
                url("api/v2/my/frames")
                url {
                    addTypeParam(stickerType, param("stickerType"))
                }
            }
            val status = response.status.value
            if (status in 200..204) {
                ApiResult.Success(response.body())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }
}
