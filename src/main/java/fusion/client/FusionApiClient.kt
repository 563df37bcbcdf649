/*
 * Wraps a Ktor HttpClient for the Fusion sticker API. Each public suspend method sends one request
 * and returns an ApiResult: status 200..204 is decoded as Success, any other status becomes a
 * ServerResponseError holding the saved response, and any thrown exception except coroutine
 * cancellation becomes an ExceptionError. Requests get their base URL, headers and user agent from
 * the plugins installed in configureHttpClient, then pass through an HttpSend interceptor. For the
 * Fusion host under RefreshPolicy.Auto, the interceptor calls refreshTokenIfNeeded. That may fetch
 * a new token with registerLineToken, store it in cachedToken and tokenStore, and resend the
 * request, with refreshes run one at a time under refreshMutex.
 */
package fusion.client

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.HttpClientCall
import io.ktor.client.call.body
import io.ktor.client.call.save
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.Sender
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.UserAgentConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import app.config.BuildConfig
import platform.defaultPlatform
import sticker.model.AuthorNameDto
import sticker.model.AuthorNameRequest
import sticker.model.CampaignDto
import sticker.model.DecoStickerCategoryResponse
import sticker.model.DeviceTokenRequest
import sticker.model.DeviceTokenResponseDto
import sticker.model.ExternalImageBodyDto
import sticker.model.FontDto
import sticker.model.LineAuthBodyDto
import sticker.model.LoginCredentialDto
import sticker.model.ObdeNexCategoryDto
import sticker.model.ObdenexPackage
import sticker.model.ObdeNexPackageDetailDto
import sticker.model.OfficialAccountFriendshipDto
import sticker.model.PriceTierDto
import sticker.model.ResidenceCountryDto
import sticker.model.SellerDto
import sticker.model.SignupStep
import sticker.model.StickerPackageDto
import sticker.model.StickerCountDto
import sticker.model.StickerImageResponseDto
import sticker.model.StickerPackageListResponse
import sticker.model.StickerStatus
import sticker.model.StickerTypeDto
import token.TokenInfo
import token.TokenStorage

/**
 * The constructor's host decides which requests count as Fusion requests: it replaces the host of
 * the base URL and is compared against each outgoing request in the interceptor. The engine
 * defaults to httpEngineFactory, so a different engine can be passed in its place.
 */
class FusionApiClient(
    private val host: String,
    private val userAgentInfo: UserAgentInfo,
    private val tokenStore: TokenStorage,
    private val lineAccessTokenProvider: LineAccessTokenProvider,
    private val clientConfig: ClientConfig,
    httpClientEngine: HttpClientEngine = httpEngineFactory.create(),
) {
    /**
     * Gives the scheme, port and path for every relative request path; configureFusionHost
     * overrides only its host with the constructor's host.
     */
    private val baseUrl: String = BuildConfig.API_BASE_URL

    /**
     * Built once at construction, so later changes to userAgentInfo do not reach the User-Agent
     * header.
     */
    private val userAgent: String = buildUserAgent(userAgentInfo)

    @Volatile
    private var cachedToken: TokenInfo? = tokenStore.get()

    /**
     * Ensures only one coroutine at a time calls registerLineToken. A kotlinx Mutex is not
     * reentrant, so nothing inside the locked section may reach this lock again; the token-path
     * exception in refreshTokenIfNeeded ensures the nested token request does not.
     */
    private val refreshMutex: Mutex = Mutex()

    /**
     * The interceptor is added after the client is built, so it sees each request after the
     * default URL, headers and user agent have been applied.
     */
    private val httpClient: HttpClient =
        HttpClient(httpClientEngine) { configureHttpClient() }.apply {
            // Every send, including the resend after a refresh, passes through this block.
            // Returning the result of execute or refreshTokenIfNeeded is what actually performs
            // the call.
            plugin(HttpSend).intercept { request ->
                // Requests to other hosts must not carry the Fusion token.
                if (request.url.host != host) {
                    // For example, getResource given an absolute URL on another host loses the
                    // bearer header that DefaultRequest had added, and no refresh is attempted for
                    // it.
                    request.headers.remove(HttpHeaders.Authorization)
                    return@intercept execute(request)
                }
                // With Never, a request carries only the token cached at build time; a 401 is
                // returned to the caller as is.
                when (clientConfig.tokenRefreshPolicy) {
                    RefreshPolicy.Auto -> refreshTokenIfNeeded(request)
                    RefreshPolicy.Never -> execute(request)
                }
            }
        }

    /**
     * Logging is installed only when enableLog is set, and at LogLevel.ALL it prints headers and
     * bodies of every request, including the Authorization header.
     */
    private fun HttpClientConfig<*>.configureHttpClient() {
        configureContentNegotiation()
        configureFusionHost(host)
        configureDefaultRequest()
        if (clientConfig.enableLog) {
            install(Logging) {
                logger = Logger.SIMPLE
                level = LogLevel.ALL
            }
        }
    }

    /**
     * Lenient parsing, ignoreUnknownKeys and explicitNulls = false let responses carry extra
     * fields or omit nullable ones without a decoding failure.
     */
    private fun <T : HttpClientEngineConfig> HttpClientConfig<T>.configureContentNegotiation() {
        install(ContentNegotiation) {
            json(
                Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                        explicitNulls = false
                    },
            )
        }
    }

    // Every request goes to the app's API base URL on the Fusion host, with the stored token if there is one.
    private fun <T : HttpClientEngineConfig> HttpClientConfig<T>.configureFusionHost(host: String) {
        // DefaultRequest runs this block for each request. The token header therefore reflects the
        // current cachedToken at send time, not the value at construction.
        install(DefaultRequest) {
            url {
                takeFrom(baseUrl)
                this.host = host
            }
            // A null cache or an empty token adds no Authorization header, leaving
            // refreshTokenIfNeeded to treat the credential as expired.
            val token = cachedToken?.token
            if (!token.isNullOrEmpty()) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
            // Every request states clientConfig.supportedLanguage as its accepted language.
            header(HttpHeaders.AcceptLanguage, clientConfig.supportedLanguage)
        }
    }

    /**
     * Despite its name, this only installs the UserAgent plugin with the string precomputed in
     * userAgent.
     */
    private fun <T : HttpClientEngineConfig> HttpClientConfig<T>.configureDefaultRequest() {
        install(UserAgent) { this.setUserAgentHeader() }
    }

    private fun UserAgentConfig.setUserAgentHeader() {
        agent = userAgent
    }

    /**
     * Prints to standard output and only when enableLog is set; used for the refresh path.
     */
    private fun logDebug(message: String) {
        if (clientConfig.enableLog) println("[Fusion] $message")
    }

    /**
     * Refreshes the token at most once per concurrent burst, then resends the request with the
     * current token. If registerLineToken fails, getOrThrow propagates out of this method after
     * the finally block releases the lock.
     */
    private suspend fun Sender.refreshTokenAndSendRequest(request: HttpRequestBuilder): HttpClientCall {
        // The token's timestamp is captured before waiting on the lock. A different timestamp
        // after locking means another coroutine finished a refresh in the meantime.
        val oldTokenUpdatedTime = cachedToken?.latestUpdatedTimeInMilli

        // Locking with a null owner means any coroutine can unlock it. The try/finally below
        // guarantees the unlock even when the refresh throws.
        refreshMutex.lock(null)
        val newToken: String =
            try {
                // The reuse path needs both a changed timestamp and a non-empty token. If the
                // cache was empty before and is still empty, both timestamps are null and equal,
                // so a fresh refresh is made.
                if (oldTokenUpdatedTime != cachedToken?.latestUpdatedTimeInMilli &&
                    !cachedToken?.token.isNullOrEmpty()
                ) {
                    // Another request refreshed the token while this one waited for the lock.
                    logDebug("Already got new token, don't need to refresh token again")
                    cachedToken!!.token
                } else {
                    // Calls back into this client. The interceptor routes the request through
                    // refreshTokenIfNeeded, where the POST to a token path is sent at once without
                    // taking refreshMutex, avoiding a deadlock on the lock held here.
                    registerLineToken(
                        LineAuthBodyDto(
                            lineAccessToken = lineAccessTokenProvider.lineAccessToken,
                            lineLoginVersion = clientConfig.loginVersion,
                        ),
                    ).getOrThrow().token.also {
                        // The timestamp is taken here, after the token arrived.
                        // isCredentialExpired measures age from this instant.
                        val tokenInfo = TokenInfo(it, Clock.System.now().toEpochMilliseconds())
                        // The cache is updated before the store. Coroutines waiting on the lock
                        // see the new timestamp and take the reuse branch.
                        cachedToken = tokenInfo
                        tokenStore.save(tokenInfo)
                    }
                }
            } finally {
                refreshMutex.unlock(null)
            }
        // The header is set on the same request builder that may already have been sent once.
        // Replacing it makes the resend use the new token instead of the one DefaultRequest added.
        request.setAuthorizationHeader(newToken)
        return execute(request)
    }

    /**
     * Removing first keeps exactly one Authorization value; appending alone would leave the old
     * bearer token beside the new one.
     */
    private fun HttpRequestBuilder.setAuthorizationHeader(token: String) {
        headers.apply {
            remove(HttpHeaders.Authorization)
            append(HttpHeaders.Authorization, "Bearer $token")
        }
    }

    /**
     * Maps true to 1 and false to 0 for query flags, as used by appendRegistrableParameter.
     */
    private fun Boolean.toIntFlag(): Int = if (this) 1 else 0

    /**
     * With appVersion 3.1, osVersion 14 and modelName X1, the result reads "UserStickers/3.1
     * (<platform> 14; X1)", where the platform part comes from defaultPlatform().
     */
    private fun buildUserAgent(config: UserAgentInfo): String =
        with(config) { "UserStickers/$appVersion (${defaultPlatform()} $osVersion; $modelName)" }

    /**
     * sticker_type is always added, campaign_id and scope only when non-null. With campaignId 42
     * and scope null, the query becomes sticker_type=<serialName>&campaign_id=42.
     */
    private fun URLBuilder.appendStickerParameters(
        stickerType: StickerTypeDto,
        campaignId: Long?,
        scope: String?,
    ) {
        parameters.append("sticker_type", stickerType.serialName)
        if (campaignId != null) {
            parameters.append("campaign_id", campaignId.toString())
        }
        if (scope != null) {
            parameters.append("scope", scope)
        }
    }

    /**
     * The parameter is always sent: registrable=1 for true and registrable=0 for false.
     */
    private fun URLBuilder.appendRegistrableParameter(registrable: Boolean) {
        parameters.append("registrable", registrable.toIntFlag().toString())
    }

    /**
     * A null fallback adds nothing; otherwise the step's name is sent in lower case.
     */
    private fun URLBuilder.appendFallbackParameter(fallback: SignupStep?) {
        if (fallback != null) {
            parameters.append("fallback", fallback.name.lowercase())
        }
    }

    /**
     * Same key as appendStickerParameters, but optional: a null type sends no sticker_type at all.
     */
    private fun URLBuilder.appendStickerTypeParameter(stickerType: StickerTypeDto?) {
        if (stickerType != null) {
            parameters.append("sticker_type", stickerType.serialName)
        }
    }

    /**
     * resultAfter is the paging cursor and is omitted on the first page (null). exclude_status is
     * always sent.
     */
    private fun URLBuilder.appendResultParameters(
        resultAfter: Long?,
        excludeStatus: StickerStatus,
    ) {
        if (resultAfter != null) {
            parameters.append("result_after", resultAfter.toString())
        }
        parameters.append("exclude_status", excludeStatus.value)
    }

    /**
     * Uses the key "type", not "sticker_type" as in appendStickerTypeParameter.
     */
    private fun URLBuilder.appendTypeParameter(type: StickerTypeDto?) {
        if (type != null) {
            parameters.append("type", type.serialName)
        }
    }

    /**
     * The relative path is resolved against the default URL from configureFusionHost, as are those
     * of the other endpoint methods.
     */
    suspend fun getObdenexPackages(): ApiResult<List<ObdenexPackage>> {
        return try {
            val response = httpClient.get("api/v2/my/frames/package")
            // Only 200..204 carry a body to parse; any other status keeps the saved response as the error
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<List<ObdenexPackage>>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    /**
     * Lists fonts, with the same status and error mapping as getObdenexPackages.
     */
    suspend fun getFonts(): ApiResult<List<FontDto>> {
        return try {
            val response = httpClient.get("api/v2/fonts")
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<List<FontDto>>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    /**
     * Reads the user's official account friendship state; 200 until 205 is the same range as
     * 200..204.
     */
    suspend fun getOfficialAccountFriendship(): ApiResult<OfficialAccountFriendshipDto> {
        return try {
            val response = httpClient.get("api/v1/my/official_account_friendship")
            // Only status codes 200 to 204 count as success.
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<OfficialAccountFriendshipDto>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(ex))
        }
    }

    /**
     * A null campaignId or scope leaves that parameter out of the query.
     */
    suspend fun getPriceTiers(
        stickerType: StickerTypeDto,
        campaignId: Long?,
        scope: String?
    ): ApiResult<List<PriceTierDto>> {
        return try {
            val response = httpClient.get("api/v1/my/price_tiers") {
                url { appendStickerParameters(stickerType, campaignId, scope) }
            }
            // Only status codes 200 to 204 count as success.
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<List<PriceTierDto>>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(ex))
        }
    }

    /**
     * GET residence_countries; [canRegister] is applied while configuring the request URL.
     * Status codes 200..204 yield the decoded list, any other status the saved response.
     */
    suspend fun getResidenceCountries(
        canRegister: Boolean,
    ): ApiResult<List<ResidenceCountryDto>>{
        // The body's element type is inferred from the declared return type, so response.body()
        // decodes a List<ResidenceCountryDto>.
        return try {
            val response: HttpResponse = httpClient.get("api/v1/residence_countries") {
                url {
                    appendRegistrableParameter(canRegister)
                }
            }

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

    /**
     * url may be relative or absolute. An absolute URL on another host is sent without the
     * Authorization header, because the interceptor strips it. The body is read as raw bytes
     * rather than JSON.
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

    /**
     * Passing null sends no fallback parameter.
     */
    suspend fun getSeller(fallback: SignupStep?): ApiResult<SellerDto> {
        return try {
            val response = httpClient.get("api/v1/my/seller") {
                url { appendFallbackParameter(fallback) }
            }
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<SellerDto>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    /**
     * A null stickerType requests counts without a sticker_type filter.
     */
    suspend fun getStickerCapacities(stickerType: StickerTypeDto?): ApiResult<List<StickerCountDto>> {
        return try {
            val response = httpClient.get("api/v1/sticker_images_counts") {
                url { appendStickerTypeParameter(stickerType) }
            }
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<List<StickerCountDto>>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    /**
     * stickerId is placed directly into the path; the element type of the decoded list comes from
     * the return type.
     */
    suspend fun getStickerImages(stickerId: Long): ApiResult<List<StickerImageResponseDto>> {
        return try {
            val response = httpClient.get("api/v1/my/stickers/$stickerId/sticker_images")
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

    /**
     * Fetches one sticker package by id, with the decoded type taken from the return type.
     */
    suspend fun getStickerPackage(stickerId: Long): ApiResult<StickerPackageDto> {
        return try {
            val response = httpClient.get("api/v1/my/stickers/$stickerId")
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

    /**
     * The defaults request the first page and leave out packages whose status is
     * StickerStatus.EDITING.
     */
    suspend fun getStickerPackages(
        resultAfter: Long? = null,
        excludeStatus: StickerStatus = StickerStatus.EDITING,
    ): ApiResult<StickerPackageListResponse> {
        return try {
            val response = httpClient.get("api/v1/my/stickers") {
                url { appendResultParameters(resultAfter, excludeStatus) }
            }
            // Uses the inverted check, but the range is the same: only 200..204 is decoded.
            if (response.status.value !in 200..204) {
                val savedResponse = response.call.save().response
                ApiResult.Failure(ApiError.ServerResponseError(savedResponse))
            } else {
                val packages: List<StickerPackageDto> = response.body<List<StickerPackageDto>>()
                // The server passes the paging cursor for the next page in a response header.
                val nextResultAfter =
                    response.headers["LINE-CREATORS-MARKET-API-NEXT-RESULT-AFTER"]?.toLongOrNull()
                ApiResult.Success(
                    StickerPackageListResponse(
                        stickerPackages = packages,
                        nextResultAfter = nextResultAfter,
                    )
                )
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }
    /**
     * Sends the whole list as one JSON body with POST; putAuthorNames sends the same payload with
     * PUT.
     */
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
                val savedResponse = response.call.save().response
                ApiResult.Failure(ApiError.ServerResponseError(savedResponse))
            } else {
                ApiResult.Success(response.body<List<AuthorNameDto>>())
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }
    }

    /**
     * Registers a device token as a JSON body, with the same status and error mapping as the other
     * endpoints.
     */
    suspend fun postDeviceToken(
        deviceTokenRequest: DeviceTokenRequest
    ): ApiResult<DeviceTokenResponseDto> {
        return try {
            val response = httpClient.post {
                setBody(deviceTokenRequest)
                contentType(ContentType.Application.Json)
                url("api/v1/my/devices")
            }
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<DeviceTokenResponseDto>())
            } else {
                // Save the call so the error response stays readable afterwards
                ApiResult.Failure(
                    ApiError.ServerResponseError(response.call.save().response)
                )
            }
        } catch (e: CancellationException) {
            throw e // Don't catch coroutine cancellation
        } catch (e: Exception) {
            ApiResult.Failure(
                ApiError.ExceptionError(e)
            )
        }
    }

    /**
     * The request body is JSON, but a successful response is returned as raw bytes, not decoded.
     */
    suspend fun postExternalImage(
        externalImage: ExternalImageBodyDto
    ): ApiResult<ByteArray> {
        return try {
            val response = httpClient.post("api/v2/external_image") {
                contentType(ContentType.Application.Json)
                setBody(externalImage)
            }
            if (response.status.value in 200..204) {
                ApiResult.Success(response.body<ByteArray>())
            } else {
                // Save the call so the error response stays readable afterwards
                ApiResult.Failure(
                    ApiError.ServerResponseError(response.call.save().response)
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(
                ApiError.ExceptionError(e)
            )
        }
    }

    /**
     * Sends a POST with a JSON content type and no body.
     */
    suspend fun postOfficialAccountFriendship(): ApiResult<OfficialAccountFriendshipDto> =
        try {
            val response = httpClient.post {
                contentType(ContentType.Application.Json)
                url("api/v1/my/official_account_friendship")
            }
            // Only 200..204 count as success; any other status is reported with the saved response
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<OfficialAccountFriendshipDto>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }

    /** 设置作者名字 */
    suspend fun putAuthorNames(authorNames: List<AuthorNameRequest>): ApiResult<List<AuthorNameDto>> =
        try {
            val response = httpClient.put {
                setBody(authorNames)
                contentType(ContentType.Application.Json)
                url("api/v1/my/author_names")
            }
            // Only 200..204 count as success; any other status is reported with the saved response
            if (response.status.value in 200 until 205) {
                ApiResult.Success(response.body<List<AuthorNameDto>>())
            } else {
                ApiResult.Failure(ApiError.ServerResponseError(response.call.save().response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Failure(ApiError.ExceptionError(e))
        }

    /**
     * Token endpoints skip the refresh logic. Otherwise the token is refreshed before sending when
     * the cached credential has expired, or after a first attempt returns 401.
     */
    internal suspend fun Sender.refreshTokenIfNeeded(request: HttpRequestBuilder): HttpClientCall {
        val pathSegments = request.url.pathSegments
        // Non-GET calls to token endpoints are sent without the authorization header
        if ("token" in pathSegments && request.method != HttpMethod.Get) {
            request.headers.remove(HttpHeaders.Authorization)
            return execute(request)
        }
        // Refreshing before the first send saves a round trip that would most likely end in 401.
        if (isCredentialExpired(Clock.System)) {
            return refreshTokenAndSendRequest(request)
        }
        val call = execute(request)
        // Any status other than 401, including other errors, is returned as is.
        if (call.response.status != HttpStatusCode.Unauthorized) {
            return call
        }
        return refreshTokenAndSendRequest(request)
    }

    /**
     * Sends the LINE credentials in authBody as JSON to the token endpoint. The interceptor strips
     * the Authorization header from this POST.
     */
    public suspend fun registerLineToken(
        authBody: LineAuthBodyDto?,
    ): ApiResult<LoginCredentialDto> {
        return try {
            val response = httpClient.request {
                method = HttpMethod.Post
                setBody(authBody)
                contentType(ContentType.Application.Json)
                url("api/v1/token")
            }
            // HttpStatusCode ranges compare by numeric value, so OK..NoContent is 200..204, as in
            // the other methods.
            when (response.status) {
                in HttpStatusCode.OK..HttpStatusCode.NoContent -> {
                    val loginCredential = response.body<LoginCredentialDto>()
                    ApiResult.Success(loginCredential)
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


    /**
     * Treats a missing cache or an empty token as expired. The age is computed in whole seconds
     * from the refresh time in milliseconds: a token updated at 1_000_000 ms (1000 s) and checked
     * at 4600 s is 3600 s old and counts as expired if tokenExpireTimeInSeconds is 3600 or less.
     */
    public fun isCredentialExpired(clock: Clock): Boolean {
        val token = cachedToken?: return true
        // Seconds since the token was last updated.
        val now = clock.now().epochSeconds - token.latestUpdatedTimeInMilli / 1000

        // A negative age, where the clock is earlier than the token's timestamp, also counts as
        // expired and forces a refresh.
        return token.token.isEmpty() ||
            0 > now || now >= clientConfig.tokenExpireTimeInSeconds
    }


    /**
     * Sends a DELETE with no body and decodes the returned friendship state on success.
     */
    public suspend fun deleteOfficeAccountFriendship(): ApiResult<OfficialAccountFriendshipDto> {
        return try {
            val response = httpClient.request {
                method = HttpMethod.Delete
                url("api/v1/my/official_account_friendship")
            }
            when (response.status) {
                in HttpStatusCode.OK..HttpStatusCode.NoContent -> {
                    val officialAccountFriendship = response.body<OfficialAccountFriendshipDto>()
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

    /**
     * Sends a DELETE to the token endpoint; on success the body is decoded as Unit, leaving no
     * data in the result.
     */
    suspend fun deleteToken(): ApiResult<Unit> = try {

        val result = httpClient.request {
            method = HttpMethod.Delete
            url("api/v1/token")
        }

        when (result.status.value) {
            in 200..204 -> ApiResult.Success(result.body<Unit>())

            else -> {
                // Buffer the call so the error response body stays readable
                val error = result.call.save()
                ApiResult.Failure(ApiError.ServerResponseError(error.response))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Failure(ApiError.ExceptionError(e))
    }

    /**
     * Reads the current author names; the method is set after the URL, which makes no difference
     * to the request.
     */
    suspend fun getAuthorNames(): ApiResult<List<AuthorNameDto>> = try {
        val result = httpClient.request {
            url("api/v1/my/author_names")
            method = HttpMethod.Get
        }

        when (result.status.value) {
            in 200..204 -> ApiResult.Success(result.body<List<AuthorNameDto>>())

            else -> {
                // Buffer the call so the error response body stays readable
                val error = result.call.save()
                ApiResult.Failure(ApiError.ServerResponseError(error.response))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Failure(ApiError.ExceptionError(e))
    }

    /**
     * campaignId goes into the path; the decoded type comes from the return type.
     */
    suspend fun getCampaign(campaignId: Long): ApiResult<CampaignDto> {
        return try {
            val response = httpClient.get {
                url("api/v1/my/campaigns/$campaignId")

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

    /**
     * url(String) sets the path first. The url block then appends the optional type parameter to
     * that same builder, and a null stickerType leaves the query empty.
     */
    suspend fun getObdeNexCategories(stickerType: StickerTypeDto?): ApiResult<List<ObdeNexCategoryDto>> {
        return try {
            val response = httpClient.get {
                url("api/v2/my/frames")
                url {
                    appendTypeParameter(stickerType)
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

    /**
     * Cancellation is filtered inside the single catch rather than by a separate catch clause. The
     * outcome is the same: it is rethrown while every other exception becomes an ExceptionError.
     */
    suspend fun getDecoStickerCategories(): ApiResult<DecoStickerCategoryResponse> {
        try {
            val response: HttpResponse =
                httpClient.get(urlString = "api/v1/my/deco_sticker_categories")
            if (response.status.value in 200..204) {
                return ApiResult.Success(data = response.body<DecoStickerCategoryResponse>())
            } else {
                // Keep the error body readable after the request has finished
                val savedResponse: HttpResponse = response.call.save().response
                return ApiResult.Failure(error = ApiError.ServerResponseError(savedResponse))
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            return ApiResult.Failure(error = ApiError.ExceptionError(exception = e))
        }
    }

    /**
     * packageId goes into the path under api/v2/my/frames/package. The same single-catch
     * cancellation handling as getDecoStickerCategories applies.
     */
    suspend fun getObdenexPackageDetail(packageId: Long): ApiResult<ObdeNexPackageDetailDto> {
        try {
            val response: HttpResponse =
                httpClient.get(urlString = "api/v2/my/frames/package/$packageId")
            if (response.status.value in 200..204) {
                return ApiResult.Success(data = response.body<ObdeNexPackageDetailDto>())
            } else {
                // Keep the error body readable after the request has finished
                val savedResponse: HttpResponse = response.call.save().response
                return ApiResult.Failure(error = ApiError.ServerResponseError(savedResponse))
            }
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            return ApiResult.Failure(error = ApiError.ExceptionError(exception = e))
        }
    }
}
