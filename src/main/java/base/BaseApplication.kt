package base

import android.app.Application
import app.di.AppComponent
import app.di.CaldaNorAppInjector
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.UnsafeCasts

/**
 * Base of the application class. It owns the app-wide component ([AppComponent]), built on first
 * use, and injects the application's fields before the application's own onCreate work runs.
 * Hilt's runtime reaches the component through this class (it is a GeneratedComponentManager).
 */
abstract class BaseApplication : Application(), GeneratedComponentManagerHolder {

    private val componentManager = ApplicationComponentManager { AppComponent(this) }

    private var injected = false

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        hiltInternalInject()
        super.onCreate()
    }

    /**
     * Injects the application at most once. The cast needs the runtime class to be CaldaNorApp;
     * another application class built on this base (a test application) overrides this.
     */
    protected open fun hiltInternalInject() {
        if (!injected) {
            injected = true
            (generatedComponent() as CaldaNorAppInjector).injectCaldaNorApp(UnsafeCasts.unsafeCast(this))
        }
    }
}
