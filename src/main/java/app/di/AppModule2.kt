/*
 * Supplies app-wide objects through plain factory methods: the application as a Context, a task
 * inspector built from a context, a fixed file provider authority string, a Firebase Remote Config
 * instance, and a RouteNavigator. The navigator takes the context, preferences, account manager
 * and task inspector as arguments, so the inspector has to be built before it.
 */
package app.di

import app.text.source.AccountManager
import android.app.Application
import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.linecorp.caldanor.R
import logging.Logger2 as Logger
import app.prefs.AppPreferences
import app.caldanor.routing.RouteNavigator
import routing.RouteNavigatorImpl
import app.caldanor.routing.TaskInspector
import app.caldanor.routing.createTaskInspector

class AppModule2 {
    fun provideTaskInspector(
        context: Context
    ): TaskInspector {
        return createTaskInspector(context)
    }

    fun provideAppContext(application: Application): Context =
        application

    fun provideFileProviderAuthority(): String {
        return "com.linecorp.caldanor.fileprovider"
    }

    fun provideRemoteConfig(): FirebaseRemoteConfig {
        val defaultConfigs = Firebase.remoteConfig
        val builder = remoteConfigSettings {
            // 86400 seconds is 24 hours, so a fetch within a day of the last successful one is
            // served from the cache rather than the network.
            minimumFetchIntervalInSeconds = 86400L
        }
        // Neither this task nor the next one is awaited, so the instance is returned at once and
        // its values change when the tasks complete.
        defaultConfigs.setDefaultsAsync(R.xml.remote_config_defaults)
        defaultConfigs.setConfigSettingsAsync(builder)
        // Only success is logged; a failed fetch leaves the defaults or the previously activated
        // values in place.
        defaultConfigs.fetchAndActivate().addOnSuccessListener {
            Logger.log("Fetch remote config successfully")
        }

        return defaultConfigs
    }

    fun provideRouteNavigator(
        context: Context,
        userPreferences: AppPreferences,
        accountManager: AccountManager,
        appTaskInfoProvider: TaskInspector,
    ): RouteNavigator = RouteNavigatorImpl(
        appContext = context,
        userPreferences = userPreferences,
        accountManager = accountManager,
        appTaskInfoProvider = appTaskInfoProvider,
    )

    companion object
}
