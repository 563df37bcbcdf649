package fusion.client

import token.TokenInfo
import token.TokenStorage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import sticker.model.ResidenceCountry2

class FusionApiClient(
    private val config: ApiConfig,
    private val tokenStore: TokenStorage,
) {

    private val baseUrl = config.baseUrl

    private val requestFactory = BuildType()

    private val httpClient: HttpClient = HttpClient {
        install(ContentNegotiation) {
            val json = journaledJson(JournalDestination.Network)
            json(json)
        }

        install(HttpTimeout) {
            // Each phase gets its own 30-second limit, so a slow call can fail on any one of them.
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 30_000
            socketTimeoutMillis = 30_000
        }

        install(Logging) {
            // ALL logs headers and bodies of every exchange.
            level = LogLevel.ALL
        }
    }


    private val errorMapper = ClientConfig()

    @Volatile
    private var cachedToken: TokenInfo? = null

    // ── Bootstrap ─────────────────────────────────────────────────────────────

    /**
     * GET residence_countries; [canRegister] is applied while configuring the request URL.
     * Status codes 200..204 yield the decoded list, any other status the saved response.
     */
    suspend fun getResidenceCountries(
        canRegister: Boolean,
    ): ApiResult<List<ResidenceCountry2>>{
        return try {
            val response: HttpResponse = httpClient.get("api/v1/residence_countries") {
                url {
                    header("x-registrable", canRegister.toString())
                }
            }

            // Only 200 through 204 count as success; 205 and above, including redirects left
            // unfollowed, go to the error branch.
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body())
            } else {
                // save() reads the body into memory, so the error response can still be read after
                // this call returns.
                val errorResponse = response.call.save().response
                ApiResult.Failure(
                    ApiError.ServerResponseError(
                        errorResponse
                    )
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation reaches the caller instead of being reported as
            // an ExceptionError.
            throw e
        } catch (e: Exception) {
            // Timeouts, network errors and body decoding failures all end up here as a Failure
            // rather than being thrown.
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    /**
     * The body is read whole into a ByteArray, which suits small resources only.
     */
    suspend fun getResource(url: String): ApiResult<ByteArray>{
        return try {
            val response: HttpResponse = httpClient.get(url)

            if (response.status.value in 200..204) {
                ApiResult.Success(response.body())
            } else {
                val errorResponse = response.call.save().response
                ApiResult.Failure(
                    ApiError.ServerResponseError(
                        errorResponse
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

}
