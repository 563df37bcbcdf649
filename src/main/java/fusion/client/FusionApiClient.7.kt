package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.request.get
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import sticker.model.AuthorNameDto
import sticker.model.AuthorNameRequest
import sticker.model.StickerPackage
import sticker.model.StickerPackageListResponse
import sticker.model.StickerStatus
import token.TokenInfo
import token.TokenStorage

// Shows part of the FusionApiClient class. This part holds the sticker package listing
// and the author name posting requests; the addResultAfter helper used for the listing
// URL is declared with the rest of the class.
class FusionApiClient(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage,
    private val requestFactory: BuildType,
    private val errorMapper: ClientConfig,
    private val baseUrl: String,
    @Volatile private var cachedToken: TokenInfo? = null,
) {

    private val httpClient: HttpClient = BaseHttpClient()

    suspend fun getStickerPackages(
        resultAfter: Long? = null,
        excludeStatus: StickerStatus? = null,
    ): ApiResult<StickerPackageListResponse> {
        return try {
            val response = httpClient.get("api/v1/my/stickers") {
                url { addResultAfter(resultAfter, excludeStatus, this, it) }
            }
            // Only statuses 200 to 204 count as success; any other code, including other 2xx
            // codes, becomes a ServerResponseError.
            if (response.status.value !in 200..204) {
                // save() reads the whole body into memory, so the error response can still be read
                // after this call returns.
                val savedResponse = response.call.save().response
                ApiResult.Failure(ApiError.ServerResponseError(savedResponse))
            } else {
                // A body that cannot be read as this list throws, which the catch below returns as
                // an ExceptionError.
                val packages: List<StickerPackage> = response.body<List<StickerPackage>>()
                // The server passes the paging cursor for the next page in a response header.
                val nextResultAfter =
                    response.headers["LINE-CREATORS-MARKET-API-NEXT-RESULT-AFTER"]?.toLongOrNull()
                ApiResult.Success(
                    StickerPackageListResponse(
                        packages = packages,
                        nextResultAfter = nextResultAfter,
                    )
                )
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Rethrown before the generic catch below, so coroutine cancellation keeps propagating
            // to the caller instead of being turned into an ApiResult.Failure.
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }
    suspend fun postAuthorNames(
        authorNames: List<AuthorNameRequest>,
    ): ApiResult<List<AuthorNameDto>> {
        return try {
            val response = httpClient.request {
                method = HttpMethod.Post
                setBody(authorNames)
                contentType(ContentType.Application.Json)
                url("api/v1/my/author_names")
            }
            if (response.status.value !in 200..204) {
                // Buffered so the error body stays readable after this call returns.
                val savedResponse = response.call.save().response
                ApiResult.Failure(ApiError.ServerResponseError(savedResponse))
            } else {
                ApiResult.Success(response.body<List<AuthorNameDto>>())
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Rethrown so cancellation is not reported as a Failure.
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }
}
