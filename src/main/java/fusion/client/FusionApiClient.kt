package fusion.client

import app.http.progress.w0_2
import jv.d_2
import model.ExcludeStatus
import model.Fallback
import model.LineAuthBody
import model.StickerType
import nv.n0_2
import nv.u0_2
import nv.v_2
import platform.currentPlatform
import token.TokenInfo
import token.TokenStorage

class FusionApiClient(
    private val host: String,
    private val userAgentInfo: ApiConfig,
    private val tokenStore: TokenStorage,
    private val lineAccessTokenProvider: LineAccessTokenProvider,
    private val clientConfig: ErrorMapper,
    httpClientEngine: zu.b_2,
) {
    private val baseUrl: String = buildUserAgent(userAgentInfo)

    @Volatile
    private var cachedToken: TokenInfo? = tokenStore.get()

    private val refreshMutex: d20.a_2 = d20.g_2.b(false, 1, null)

    private val httpClient: wu.c_2 =
        wu.j_2.a(httpClientEngine) { configureHttpClient() }.apply {
            bv.w_2.b(this, bv.i0_2.c).d { request ->
                // Requests to other hosts must not carry the Fusion token.
                if (request.j().j() != host) {
                    // Strips the Bearer header that the default request configuration adds.
                    request.a().m(v_2.a.f())
                    return@d a(request)
                }
                when (clientConfig.refreshPolicy) {
                    RefreshPolicy.Auto -> sendWithToken(request)
                    RefreshPolicy.Never -> a(request)
                }
            }
        }

    private fun wu.i_2<*>.configureHttpClient() {
        configureContentNegotiation()
        configureFusionHost(host)
        configureDefaultRequest()
        if (clientConfig.isEnableLog()) {
            j(fv.p.L()) {
                g(fv.i_2.a(fv.f_2.a))
                f(fv.c_2.ALL)
            }
        }
    }

    private fun <T : zu.j_2> wu.i_2<T>.configureContentNegotiation() {
        j(dv.e_2.i()) {
            bw.d_2.d(
                this,
                o20.w_2.b(
                    null,
                    {
                        h(true)
                        j(true)
                        g(false)
                    },
                    1,
                    null,
                ),
                null,
                2,
                null,
            )
        }
    }

    // Every request goes over HTTPS to the Fusion host, with the stored token if there is one.
    private fun <T : zu.j_2> wu.i_2<T>.configureFusionHost(host: String) {
        j(bv.f_2.b) {
            e {
                z(u0_2.y.d())
                this@j.d(host)
            }
            val token = cachedToken?.token
            if (!token.isNullOrEmpty()) {
                jv.l_2.b(this, v_2.a.f(), "Bearer $token")
            }
            jv.l_2.b(this, v_2.a.e(), clientConfig.defaultHeaderValue)
        }
    }

    private fun <T : zu.j_2> wu.i_2<T>.configureDefaultRequest() {
        j(bv.b1_2.d()) { this.setUserAgentHeader() }
    }

    private fun bv.z0_2.setUserAgentHeader() {
        b(baseUrl)
    }

    private fun logDebug(message: String) {
        if (clientConfig.isEnableLog()) println("[Fusion] $message")
    }

    private suspend fun w0_2.refreshTokenAndSendRequest(request: d_2): xu.b_2 {
        // Read before taking the lock, so a changed timestamp afterwards shows another request
        // refreshed the token in the meantime.
        val oldTokenUpdatedTime = cachedToken?.latestUpdatedTimeInMilli

        // Only one request refreshes the token at a time; the others wait here and then reuse the
        // token it stored.
        refreshMutex.c(null)
        val newToken: String =
            try {
                // The token is reused only if it changed while waiting and is non-empty; otherwise
                // a new one is registered.
                if (oldTokenUpdatedTime != cachedToken?.latestUpdatedTimeInMilli &&
                    !cachedToken?.token.isNullOrEmpty()
                ) {
                    // Another request refreshed the token while this one waited for the lock.
                    logDebug("Already got new token, don't need to refresh token again")
                    cachedToken!!.token
                } else {
                    registerLineToken(
                        LineAuthBody(
                            lineAccessToken = lineAccessTokenProvider.getAccessToken(),
                            channelId = clientConfig.channelId,
                        ),
                    ).getOrThrow().token.also {
                        // The update time in milliseconds is what the check above compares
                        // against.
                        val tokenInfo = TokenInfo(it, j10.a_2.a_3.a.now().j())
                        cachedToken = tokenInfo
                        // Persisted so a client built later starts with this token through
                        // tokenStore.get().
                        tokenStore.save(tokenInfo)
                    }
                }
            } finally {
                // Released in finally so a failed registration, where getOrThrow throws, does not
                // leave the lock held and block later refreshes.
                refreshMutex.f(null)
            }
        request.setAuthorizationHeader(newToken)
        return a(request)
    }

    private fun d_2.setAuthorizationHeader(token: String) {
        a().apply {
            // Removed before adding, so the request carries a single Authorization value instead
            // of the old and new tokens.
            m(v_2.a.f())
            f(v_2.a.f(), "Bearer $token")
        }
    }

    private fun Boolean.toIntFlag(): Int = if (this) 1 else 0

    private fun buildUserAgent(config: ApiConfig): String =
        with(config) { "UserStickers/$appVersion (${currentPlatform()} $osVersion; $modelName)" }

    private fun n0_2.appendStickerParameters(
        stickerType: StickerType,
        campaignId: Long?,
        scope: String?,
    ) {
        // Unlike appendStickerTypeParameter, sticker_type is always sent here.
        k().f("sticker_type", stickerType.value)
        if (campaignId != null) {
            k().f("campaign_id", campaignId.toString())
        }
        if (scope != null) {
            k().f("scope", scope)
        }
    }

    private fun n0_2.appendRegistrableParameter(registrable: Boolean) {
        // Sent as "1" for true and "0" for false.
        k().f("registrable", registrable.toIntFlag().toString())
    }

    private fun n0_2.appendFallbackParameter(fallback: Fallback?) {
        if (fallback != null) {
            // The enum constant name goes out in lower case.
            k().f("fallback", fallback.name.lowercase())
        }
    }

    private fun n0_2.appendStickerTypeParameter(stickerType: StickerType?) {
        if (stickerType != null) {
            k().f("sticker_type", stickerType.value)
        }
    }

    private fun n0_2.appendResultParameters(
        resultAfter: Long?,
        excludeStatus: ExcludeStatus,
    ) {
        if (resultAfter != null) {
            k().f("result_after", resultAfter.toString())
        }
        // exclude_status is always sent, while result_after is sent only when it is given.
        k().f("exclude_status", excludeStatus.value)
    }

    private fun n0_2.appendTypeParameter(type: StickerType?) {
        if (type != null) {
            k().f("type", type.value)
        }
    }
}
