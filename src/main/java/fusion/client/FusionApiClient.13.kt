package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.CancellationException
import sticker.model.DecoStickerCategoryResponse
import sticker.model.ObdenexPackageDetail
import token.TokenInfo
import token.TokenStorage

/**
 * Each call returns an ApiResult instead of throwing; only coroutine cancellation escapes to the
 * caller.
 */
class FusionApiClient(
    baseUrl: String,
    config: ApiConfig,
    tokenStore: TokenStorage,
    buildType: BuildType,
    errorMapper: ClientConfig = ClientConfig(),
    httpEngine: HttpClientEngine = defaultHttpEngineFactory().create(),
) {
    private val baseUrl: String = baseUrl
    private val config: ApiConfig = config
    private val tokenStore: TokenStorage = tokenStore
    private val httpClient: HttpClient = HttpClient(httpEngine)
    private val errorMapper: ClientConfig = errorMapper

    @Volatile
    private var cachedToken: TokenInfo? = null

    suspend fun getDecoStickerCategories(): ApiResult<DecoStickerCategoryResponse> {
        try {
            val response: HttpResponse =
                httpClient.get(urlString = "api/v1/my/deco_sticker_categories")
            // Only statuses 200 through 204 count as success; any other status, including 205 to
            // 299, becomes a ServerResponseError.
            if (response.status.value in 200..204) {
                return ApiResult.Success(data = response.body<DecoStickerCategoryResponse>())
            } else {
                // Keep the error body readable after the request has finished
                val savedResponse: HttpResponse = response.call.save().response
                return ApiResult.Failure(error = ApiError.ServerResponseError(savedResponse))
            }
        } catch (e: Exception) {
            // Cancellation must propagate so the calling coroutine stops; turning it into a
            // Failure would let a cancelled caller carry on.
            if (e is CancellationException) {
                throw e
            }
            // Network and decoding errors, such as a success status whose body doesn't match the
            // model, are returned here.
            return ApiResult.Failure(error = ApiError.ExceptionError(throwable = e))
        }
    }

    suspend fun getObdenexPackageDetail(packageId: Long): ApiResult<ObdenexPackageDetail> {
        try {
            val response: HttpResponse =
                httpClient.get(urlString = "api/v2/my/frames/package/$packageId")
            if (response.status.value in 200..204) {
                return ApiResult.Success(data = response.body<ObdenexPackageDetail>())
            } else {
                // Keep the error body readable after the request has finished
                val savedResponse: HttpResponse = response.call.save().response
                return ApiResult.Failure(error = ApiError.ServerResponseError(savedResponse))
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            return ApiResult.Failure(error = ApiError.ExceptionError(throwable = e))
        }
    }
}
