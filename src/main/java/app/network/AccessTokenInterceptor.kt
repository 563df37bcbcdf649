/*
 * Adds bearer token, User-Agent and Accept-Language headers to OkHttp requests for one API host,
 * and answers locally with a 401 when a protected path has no token. Requests to other hosts pass
 * through untouched. The token source is set after construction through setAccountManager and may
 * be null, in which case the token is treated as empty.
 */
package app.network

import app.extension.toAppLanguageTag
import app.text.source.AccessTokenSource
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.Locale

open class AccessTokenInterceptor(
    private val baseApiHost: String,
    private val userAgent: String
) : Interceptor {
    private var accountManager: AccessTokenSource? = null

    fun setAccountManager(accountManager: AccessTokenSource?) {
        this.accountManager = accountManager
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Treated as empty when there is no account manager or no token.
        val accessToken = accountManager?.currentAccessToken.orEmpty()
        val isApiHost = request.url.isApiHost()
        val isAuthenticatedPath = request.url.isAuthenticatedPath()

        return when {
            !isApiHost -> chain.proceed(request)
            // Example: a request to baseApiHost with path /v1/my/profile and no token never
            // reaches the network; the chain gets a synthetic 401 with the body "Unauthorized".
            isAuthenticatedPath && accessToken.isEmpty() -> unauthorizedResponse(chain)
            else -> chain.proceed(request.addAuthHeaders(accessToken))
        }
    }

    private fun Request.addAuthHeaders(accessToken: String): Request {
        return newBuilder().apply {
            if (accessToken.isNotEmpty()) {
                addHeader("Authorization", "Bearer $accessToken")
            }
            // header replaces any existing User-Agent, while Authorization and Accept-Language are
            // appended, so a request that already has them ends up carrying two values.
            header("User-Agent", userAgent)
            addHeader("Accept-Language", Locale.getDefault().toAppLanguageTag())
        }.build()
    }

    private fun unauthorizedResponse(chain: Interceptor.Chain): Response {
        return Response.Builder()
            .request(chain.request())
            .protocol(Protocol.HTTP_1_1)
            .code(401)
            .message("Access token is empty")
            .body("Unauthorized".toResponseBody())
            .build()
    }

    private fun HttpUrl.isApiHost(): Boolean {
        return host == baseApiHost
    }

    private fun HttpUrl.isAuthenticatedPath(): Boolean {
        // The match is a substring test, so an encoded path containing "/my/" anywhere counts as
        // protected.
        return isApiHost() && encodedPath.contains("/my/")
    }
}
