package app.text.source

import android.content.Context
import android.webkit.CookieManager
import analytics.AnalyticsTracker
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.api.LineApiClient
import app.network.ApiException
import com.linecorp.caldanor.network.service.TokenService
import app.prefs.AppPreferences
import app.sticker.api.getSignupSellerSingle
import app.imageutil.retryIO
import com.linecorp.linesdk.auth.LineLoginResult
import com.linecorp.caldanor.model.UserStatus
import com.linecorp.caldanor.model.toUserStatus
import com.linecorp.caldanor.network.request.LineAuthBody
import com.linecorp.caldanor.network.service.CaldaNorService
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import logging.CompositeLogger
import logging.LogTag
import okhttp3.OkHttpClient
import res.R.string as StringIds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx3.await
import logging.Logger2
import kotlin.properties.Delegates
import app.network.ApiException.ErrorKind

/**
 * Manager to manage user account and login session.
 */
open class AccountManager(
    private val context: Context,
    private val appWideScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
    private val preference: AppPreferences,
    private val caldaNorService: CaldaNorService,
    private val tokenService: TokenService,
    private val lineApiClient: LineApiClient,
    private val httpClientForApi: OkHttpClient,
    private val trackingUtil: AnalyticsTracker,
    private val lineAccessTokenHolder: LineAccessTokenHolder
) : AccessTokenSource {

    /**
     * The initial value is read from preferences once, at construction. Every later assignment is
     * written back to preferences, so the token survives restarts.
     */
    var accessToken: String by Delegates.observable(preference.accessToken) {
            _, _, newValue ->
        preference.accessToken = newValue
    }

    private var userId: String? = null

    /**
     * Clear logged-in user's access token. Used when the logged-in user logged out.
     */
    private fun clearAccessToken() {
        // An empty token is what isLoggedIn() treats as logged out. This assignment also persists
        // the empty value.
        accessToken = ""
    }

    /**
     * Requests the Creators Market access token.
     * Registers user's LINE access token to Creators Market to obtain issued a separate access token for Creators Market.
     *
     * @param[lineAccessToken] the logged-in user's LINE access token.
     * @return Creators Market access token.
     * @throws[Exception] If it is failed to request the Creators Market access token, it throws exception or its child exception in some cases.
     */
    private suspend fun getCreatorsMarketAccessToken(lineAccessToken: String): String = withContext(ioDispatcher) {
        try {
            tokenService.registerLineToken(
                LineAuthBody(
                    lineAccessToken,
                    context.getString(StringIds.line_channel_id)
                )
            ).accessToken
        } catch (ce: CancellationException) {
            // Cancellation is rethrown before the generic catch, so a cancelled coroutine is not
            // logged as a failed registration.
            throw ce
        } catch (e: Exception) {
            CompositeLogger.error(e, LogTag.ACCOUNT_MANAGER_LOGIN, "Registering LINE Token failed.")
            throw e
        }
    }

    /**
     * Process LINE login result which has been got from LINE SDK.
     * If result code is [LineApiResponseCode.SUCCESS], then the LINE access token is registered to obtain the Creators Market access token.
     *
     * @param[result] LINE login result which has been got from LINE SDK.
     * @return [Boolean] true if login is successful, false if login was cancelled.
     */
    suspend fun creatorsMarketLogin(result: LineLoginResult) = withContext(ioDispatcher) {
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                Logger2.info("LINE Login success")
                // Exchange the LINE access token for the Creators Market access token
                val accessToken = result.lineCredential?.accessToken?.tokenString
                // An empty LINE token is rejected before any server call, so no request is sent
                // without a token.
                if (accessToken == null || accessToken.isEmpty()) {
                    throw Exception("LINE Login failed, reason: accessToken is null")
                }
                // If the exchange throws, the stored token stays as it was and tracking login is
                // not reached.
                this@AccountManager.accessToken = getCreatorsMarketAccessToken(accessToken)
                // The ID may be null. Tracking login is then skipped, but the login still returns
                // true.
                userId = result.lineProfile?.userId
                userId?.let { trackingUtil.login(it) }
                true
            }
            // An authentication agent error is reported like a user cancel: it returns false
            // instead of throwing.
            LineApiResponseCode.AUTHENTICATION_AGENT_ERROR,
            LineApiResponseCode.CANCEL -> {
                Logger2.info("LINE Login cancelled")
                false
            }
            // These codes throw, so callers must tell a failure (exception) apart from a cancel
            // (false).
            LineApiResponseCode.NETWORK_ERROR,
            LineApiResponseCode.SERVER_ERROR,
            LineApiResponseCode.INTERNAL_ERROR -> {
                Logger2.error("LINE Login failed, reason: " + result.errorData)
                CompositeLogger.error(logTag = LogTag.ACCOUNT_MANAGER_LOGIN, message = result.errorData.toString())
                throw Exception(result.errorData.toString())
            }
        }
    }

    /**
     * Delete API response cache if the HTTP client has one.
     */
    fun deleteApiResponseCache() {
        // This runs in the app-wide scope without being awaited, so logout() and withdraw() may
        // return before the cache is evicted.
        appWideScope.launch {
            // Both delays are in milliseconds: toMillis(0) is 0 and toMillis(1) is 1000.
            retryIO(5, TimeUnit.SECONDS.toMillis(0L), TimeUnit.SECONDS.toMillis(1L)) {
                // If the client has no cache, nothing is evicted and nothing is logged.
                httpClientForApi.cache?.let {
                    it.evictAll()
                    Logger2.debug("API cache is deleted.")
                }
            }
        }
    }

    /**
     * Clear the cache and access token stored in local memory and device.
     */
    open fun clearLocalData() {
        userId = null
        clearAccessToken()
        trackingUtil.logout()
        // Clear Cookie
        CookieManager.getInstance().removeAllCookies(null)
        // Resetting to this sentinel makes updateRegisteredSellerCountryCache query the server
        // again on its next call.
        preference.registeredSellerCountry = "UNINITIALIZED_STRING_VALUE"
    }

    /**
     * Get the LCM user's status.
     *
     * The status is managed in server.
     * If the user is not logged in, then return [UserStatus.NotLogin].
     *
     * @return UserStatus representing the user's sign-up status
     *
     * @throws [Exception] when it failed to get status from server, it throws Exception.
     *                     And its child exception.
     */
    open suspend fun getUserStatus(): UserStatus {
        return withContext(ioDispatcher) {
            // A missing local token short-circuits to NotLogin without a server call.
            if (!isLoggedIn()) return@withContext UserStatus.NotLogin

            try {
                val sellerStatusResponse = caldaNorService.getSellerStatus().await()
                sellerStatusResponse.toUserStatus()
            } catch (e: ApiException) {
                Logger2.error(e, "Failed to get SellerStatus from server.")
                throw e
            }
        }
    }

    /** Implements [AccessTokenSource]: the current access token is the Creators Market access token. */
    override val currentAccessToken: String
        get() = accessToken

    /** Implements [AccessTokenSource] with [refreshCreatorsMarketAccessToken]. */
    override suspend fun refreshAccessToken(): String = refreshCreatorsMarketAccessToken()

    /**
     * Refreshes the LINE access token and then the Creators Market access token.
     */
    suspend fun refreshCreatorsMarketAccessToken(): String = withContext(ioDispatcher) {
        /*
         * LINE 3rd party SDK:
         *   Refresh LINE access token. (Throw exception if it failed)
         */
        val lineAccessToken = lineApiClient.refreshAccessToken().let { response ->
            if (!response.isSuccess) {
                // On a failed refresh, the stored Creators Market token is left unchanged.
                throw Exception(response.errorData.toString())
            }
            response.responseData
        }
        Logger2.debug("Refresh LINE access token succeed.")
        // LCM 3rd party server:
        //   Refresh Creators Market access token
        val creatorsMarketAccessToken = tokenService.registerLineToken(
            LineAuthBody(
                lineAccessToken.tokenString,
                context.getString(StringIds.line_channel_id)
            )
        ).accessToken
        Logger2.debug("Refresh CreatorsMarket access token succeed.")
        // The new token is persisted to preferences through the observable delegate.
        accessToken = creatorsMarketAccessToken
        creatorsMarketAccessToken
    }

    /**
     * Check whether user is logged in or not.
     *
     * @return [true] if user is logged in, else [false]
     */
    open fun isLoggedIn(): Boolean = !accessToken.isNullOrEmpty()

    /**
     * Logs out from LINE SDK, LCM server and clear the cache stored in local.
     *
     */
    suspend fun logout() {
        // Failures in steps 1 and 2 are only logged, so local data is always cleared and a cache
        // eviction is launched.
        return withContext(ioDispatcher) {
            // 1 Logout From LCM 3rd
            try {
                tokenService.deleteToken()
            } catch (e: Exception) {
                Logger2.warn(e, "Failed to logout from LCM server. Exception: $e")
            }

            // 2 LINE SDK logout
            val logoutResponse = lineApiClient.logout()
            if (!logoutResponse.isSuccess) {
                Logger2.debug("Failed to do LINE logout. Exception message: ${logoutResponse.errorData.message}")
            }

            // 3 Clear local memory and preference
            clearLocalData()

            // 4 Delete API cache
            deleteApiResponseCache()
        }
    }

    /**
     * Update LINE ID to TS SDK.
     */
    suspend fun updateMidToTsSdk(): Unit = withContext(ioDispatcher) {
        // If tracking already has a logged-in user, no profile request is made.
        if (trackingUtil.isLoggedIn()) {
            Logger2.debug("ID is already updated to TS SDK. Skip update.")
            return@withContext
        }
        runCatching {
            val profileResponse = lineApiClient.getProfile()
            if (profileResponse.isSuccess) {
                profileResponse.responseData.userId
            } else {
                Logger2.debug("Failed to get profile.")
                null
            }
        }.onSuccess {
            // A failed or ID-less profile leaves userId and tracking unchanged.
            it?.let {
                userId = it
                trackingUtil.login(it)
                Logger2.debug("Succeed to update ID to TS SDK.")
            }
        }.onFailure {
            // Cancellation caught by runCatching is rethrown so the coroutine still stops.
            if (it is CancellationException) throw it
            Logger2.error(it, "Failed to update ID to TS SDK.")
        }
    }

    /**
     * Update the cached country of user's registered Seller
     */
    suspend fun updateRegisteredSellerCountryCache(onCountryChanged: (() -> Unit)?) {
        // A cached country skips the server. The region is still pushed to tracking on every call,
        // on the caller's dispatcher.
        if (preference.registeredSellerCountry != "UNINITIALIZED_STRING_VALUE") {
            Logger2.debug("Had checked the registered Seller's country. Skip check.")
            trackingUtil.setRegion(preference.registeredSellerCountry)
            return
        }
        withContext(ioDispatcher) {
            val seller = try {
                caldaNorService.getSignupSellerSingle().await()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // A failed fetch is treated like an unfinished registration. The sentinel stays,
                // so the next call retries.
                null
            }
            if (seller != null && seller.hasFinishedRegistration) {
                // A null country also leaves the sentinel in place. While the sentinel is stored,
                // any real country counts as changed, so the callback fires on the first
                // successful fetch.
                seller.countryOrRegion?.let { newCountry ->
                    if (newCountry != preference.registeredSellerCountry) {
                        Logger2.debug("Seller country is changed. (${preference.registeredSellerCountry} -> ${newCountry}")
                        preference.registeredSellerCountry = newCountry
                        trackingUtil.setRegion(newCountry)
                        onCountryChanged?.invoke()
                    } else {
                        Logger2.debug("Seller country is not changed. (${newCountry})")
                    }
                }
            } else {
                Logger2.debug("User had not finish seller registration. Skip check.")
            }
        }
    }

    /**
     * Verify the [AccountManager]'s login status is synced with server.
     *
     * @return [Boolean] `true` is login status is valid. Ex: [AccountManager].isLoggedIn() == `true` and user status is not [UserStatus.NotLogin].
     *                   `false` if login status is not valid.
     *                   `null` if exception occurs when getting user status.
     */
    suspend fun verifyLoginStatus(): Boolean? {
        return try {
            // When there is no local token, getUserStatus returns NotLogin without a request, so
            // this yields false.
            getUserStatus() !is UserStatus.NotLogin
        } catch (e: ApiException) {
            when (e.kind) {
                // On network or HTTP errors the server gives no verdict, so the local state
                // decides.
                ErrorKind.NETWORK, ErrorKind.HTTP -> isLoggedIn()  // unknown reason
                // An unauthenticated error means the server rejected the session, so it counts as
                // logged out.
                ErrorKind.UNAUTHENTICATED -> false  // LCM side invalid LINE token
                else -> {
                    CompositeLogger.error(
                        e,
                        LogTag.ACCOUNT_MANAGER,
                        "Can not identify user's login status. Unknown kind of RetrofitException occurred."
                    )
                    null
                }
            }
        } catch (e: Exception) {
            Logger2.error(e, "Can not identify user's login status.")
            // Any other failure yields null: the status cannot be determined.
            null
        }
    }

    /**
     * Withdraw a user.
     * A user who is member of LCM.
     */
    suspend fun withdraw() {
        return withContext(ioDispatcher) {
            //1 Delete the member from LCM 3rd. If we cannot delete the member successfully, we will not go ahead.
            try {
                caldaNorService.deleteMember().await()
            } catch (e: Exception) {
                Logger2.error(e, "Failed to delete the member from LCM server. Exception: $e")
                // Rethrowing stops before logout and clearing, so a failed deletion leaves the
                // user logged in locally.
                throw e
            }

            // 2 LINE SDK logout
            val logoutResponse = lineApiClient.logout()
            if (!logoutResponse.isSuccess) {
                Logger2.debug("Failed to do LINE logout. Exception message: ${logoutResponse.errorData.message}")
            }

            // 3 Clear local memory and preference
            clearLocalData()

            // 4 Delete API cache
            deleteApiResponseCache()
        }
    }
}
