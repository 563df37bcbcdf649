package fusion.client

import fusion.model.LineAuthBody
import fusion.model.LoginCredential
import fusion.model.OfficialAccountFriendship
import token.TokenInfo
import token.TokenStorage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

// Client of the Fusion API: registers a LINE token, deletes the official account friendship
// and checks whether the cached token has expired.
public class FusionApiClient private constructor(
    host: String,
    errorHandler: ClientConfig,
) {
    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                },
            )
        }
    }

    private val baseUrl = "https://$host/"

    private val errorMapper = errorHandler

    private val tokenStore = TokenStorage.Default

    private val config = API.CONFIG

    /**
     * Volatile, so a token written on one thread is seen by other threads.
     */
    @Volatile
    private var cachedToken: TokenInfo? = null


    public suspend fun registerLineToken(
        authBody: LineAuthBody?,
    ): ApiResult<LoginCredential> {
        return try {
            val response = httpClient.request {
                method = HttpMethod.Post
                setBody(authBody)
                contentType(ContentType.Application.Json)
                url("api/v1/token")
            }
            // Statuses 200 through 204 inclusive count as success; any other status becomes a
            // ServerResponseError.
            when (response.status) {
                in HttpStatusCode.OK..HttpStatusCode.NoContent -> {
                    val loginCredential = response.body<LoginCredential>()
                    ApiResult.Success(loginCredential)
                }

                else -> {
                    // The call is saved so the error response body can still be read after this
                    // request returns.
                    ApiResult.Failure(
                        ApiError.ServerResponseError(
                            response.call.save().response,
                        ),
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so coroutine cancellation keeps propagating
            // instead of becoming an ApiResult.Failure.
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }


    public fun isCredentialExpired(clock: Clock): Boolean {
        // With no cached token, the credential always counts as expired.
        val token = cachedToken?: return true
        // Seconds since the token was last updated.
        val now = clock.now().epochSeconds - token.latestUpdatedTimeInMilli / 1000

        // Expired when the token is empty, its update time lies in the future, or the elapsed time
        // has reached the limit. For example, an update at 400000 ms read at 1000 s gives 600
        // elapsed seconds, which is expired when the limit is 600 or less.
        return token.token.isEmpty() ||
            0 > now || now >= errorMapper.tokenExpireTimeInSeconds
    }


    public suspend fun deleteOfficeAccountFriendship(): ApiResult<OfficialAccountFriendship> {
        return try {
            val response = httpClient.request {
                method = HttpMethod.Delete
                url("api/v1/my/official_account_friendship")
            }
            when (response.status) {
                in HttpStatusCode.OK..HttpStatusCode.NoContent -> {
                    val officialAccountFriendship = response.body<OfficialAccountFriendship>()
                    ApiResult.Success(officialAccountFriendship)
                }

                else -> {
                    ApiResult.Failure(
                        ApiError.ServerResponseError(
                            response.call.save().response,
                        ),
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    public companion object {
        public fun getInstance(host: String, errorHandler: ClientConfig): FusionApiClient {
            return FusionApiClient(host, errorHandler)
        }
    }
}
