/*
 * Builds the account and LINE SDK services. provideLineApiClient creates the SDK client from a
 * channel id, and both the account manager and the CS form helper take that client; LanGateway
 * then wraps the account manager. provideAccountManager reorders its inputs for the constructor,
 * passing the scope and dispatcher ahead of the preferences.
 */
package app.di

import android.app.Application
import android.content.Context
import analytics.AnalyticsTracker
import app.imageutil.CsFormUtil
import app.imageutil.LanGateway
import com.linecorp.linesdk.api.LineApiClient
import app.line.LineClientFactory
import app.prefs.AppPreferences
import app.strings.R.string as StringIds
import app.text.source.AccountManager
import app.text.source.LineAccessTokenHolder
import com.linecorp.caldanor.network.service.TokenService
import com.linecorp.caldanor.network.service.CaldaNorService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

class ServiceModule {

    fun provideAccountManager(
        context: Context,
        userPreference: AppPreferences,
        appWideScope: CoroutineScope,
        ioDispatcher: CoroutineDispatcher,
        caldaNorService: CaldaNorService,
        tokenService: TokenService,
        lineApiClient: LineApiClient,
        httpClientForApi: OkHttpClient,
        trackingUtil: AnalyticsTracker,
        lineAccessTokenHolder: LineAccessTokenHolder
    ): AccountManager {
        // The constructor's argument order differs from this method's parameters, so any new
        // dependency has to be placed by the constructor's order, not this list.
        return AccountManager(
            context, appWideScope, ioDispatcher, userPreference, caldaNorService,
            tokenService, lineApiClient, httpClientForApi, trackingUtil, lineAccessTokenHolder
        )
    }

    fun provideCsFormUtil(context: Context, lineApiClient: LineApiClient): CsFormUtil {
        return CsFormUtil(context, lineApiClient)
    }

    fun provideLanGateway(application: Application, accountManager: AccountManager): LanGateway {
        return LanGateway(application, accountManager)
    }

    fun provideLineApiClient(context: Context, lineChannelId: String): LineApiClient {
        // The channel id comes from the caller; LineClientFactory builds the client from it and
        // the context.
        return LineClientFactory.createClient(context, lineChannelId)
    }

    fun provideLineAppName(context: Context): String {
        // Read from string resources through the given context, so the value follows that
        // context's configuration.
        return context.getString(StringIds.lineAppName)
    }
}
