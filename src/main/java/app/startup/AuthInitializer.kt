/*
 * At start-up, hands the same AccountManager to both the access-token interceptor and the token
 * authenticator, so both work against that one shared instance.
 */
package app.startup

import android.app.Application
import app.network.AccessTokenInterceptor
import app.network.TokenAuthenticator
import app.text.source.AccountManager

class AuthInitializer(
    private val accountManager: AccountManager,
    private val apiRequestInterceptor: AccessTokenInterceptor,
    private val tokenAuthenticator: TokenAuthenticator
) : Initializer {
    override fun initialize(application: Application) {
        apiRequestInterceptor.setAccountManager(accountManager)
        tokenAuthenticator.setAccountManager(accountManager)
    }
}
