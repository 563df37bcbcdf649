/*
 * Builds the push notification helper by passing the context, suspendable service, preferences and
 * route navigator straight to its constructor, in the same order.
 */
package app.di

import android.content.Context
import app.prefs.AppPreferences
import app.caldanor.routing.RouteNavigator
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import push.PushNotificationUtil

class NavigatorModule {

    fun providePushNotificationUtil(
        context: Context,
        suspendableCaldaNorService: SuspendableCaldaNorService,
        userPreference: AppPreferences,
        navigator: RouteNavigator
    ) : PushNotificationUtil {
        return PushNotificationUtil(context, suspendableCaldaNorService, userPreference, navigator)
    }
}
