package fusion.client

import fusion.model.AuthorName
import sticker.model.AuthorNameRequest
import fusion.model.OfficialAccountFriendship
import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.plugins.Sender
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.util.concurrent.CancellationException

/**
 * Each call returns an ApiResult instead of throwing; only cancellation propagates.
 */
class FusionApiClient(
    private val httpClient: HttpClient,
) {

    suspend fun postOfficialAccountFriendship(): ApiResult<OfficialAccountFriendship> =
        try {
            val response = httpClient.post {
                contentType(ContentType.Application.Json)
                url("api/v1/my/official_account_friendship")
            }
            // Only 200..204 count as success; any other status is reported with the saved response
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<OfficialAccountFriendship>())
            } else {
                // save() buffers the body so the failed response can still be read after this call
                // returns.
                ApiResult.Failure(ApiError.HttpError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }

    /** 设置作者名字 */
    suspend fun putAuthorNames(authorNames: List<AuthorNameRequest>): ApiResult<List<AuthorName>> =
        try {
            val response = httpClient.put {
                setBody(authorNames)
                contentType(ContentType.Application.Json)
                url("api/v1/my/author_names")
            }
            // Only 200..204 count as success; any other status is reported with the saved response
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<List<AuthorName>>())
            } else {
                ApiResult.Failure(ApiError.HttpError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }

    /**
     * Token endpoints skip the refresh logic. Otherwise the token is refreshed before sending when
     * needsTokenRefresh() says so, or after a first attempt returns 401.
     */
    internal suspend fun Sender.refreshTokenIfNeeded(request: HttpRequestBuilder): HttpClientCall {
        val pathSegments = request.url.pathSegments
        // Non-GET calls to token endpoints are sent without the authorization header
        if ("token" in pathSegments && request.method != HttpMethod.Get) {
            request.headers.remove(HttpHeaders.Authorization)
            return execute(request)
        }
        if (needsTokenRefresh()) {
            return refreshTokenAndSendRequest(this, request)
        }
        val call = execute(request)
        if (call.response.status != HttpStatusCode.Unauthorized) {
            return call
        }
        // Only a 401 on the first attempt reaches here; any other status is returned as is.
        return refreshTokenAndSendRequest(this, request)
    }
}
