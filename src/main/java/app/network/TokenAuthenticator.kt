/*
 * Retries a challenged OkHttp request once with a refreshed Bearer token. The token comes from the
 * source given to setAccountManager. It returns null, so the failed response is kept, when no
 * source is set, when the request path has a "token" segment, or when the refresh throws or yields
 * an empty string.
 */
package app.network

import app.text.source.AccessTokenSource
import kotlinx.coroutines.runBlocking
import logging.Logger2
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

open class TokenAuthenticator : Authenticator {
    private var accountManager: AccessTokenSource? = null

    private fun isTokenRequest(response: Response): Boolean {
        // Matches whole path segments only: /auth/token matches, but /tokens does not.
        return response.request.url.pathSegments.contains("token")
    }

    fun setAccountManager(accountManager: AccessTokenSource?) {
        this.accountManager = accountManager
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // Stays null until setAccountManager is called, so nothing is retried before then.
        val tokenSource = accountManager ?: return null
        // Not refreshing when the token request itself fails avoids a refresh loop.
        if (isTokenRequest(response)) {
            return null
        }

        Logger2.info("old LCM token: ***")

        // Blocks the OkHttp thread until refreshAccessToken returns; a failure gives an empty token, which
        // returns null below.
        val newToken = runBlocking {
            try {
                tokenSource.refreshAccessToken()
            } catch (e: Exception) {
                Logger2.error(e, "Failed to refresh LCM access token.")
                ""
            }
        }

        Logger2.info("new LCM token: ***")

        if (newToken.isNotEmpty()) {
            // header() replaces any existing Authorization value on the copied request instead of
            // adding a second one.
            return response.request
                .newBuilder()
                .header("Authorization", "Bearer $newToken")
                .build()
        }

        return null
    }
}
