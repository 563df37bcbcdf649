/*
 * Registers the injected observer on the process-wide lifecycle so it receives the app's
 * foreground and background changes.
 */
package app.startup

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.lifecycle.AppLifecycleObserver

class LifecycleObserverInitializer(
    private var appLifecycleObserver: AppLifecycleObserver
) : Initializer {
    override fun initialize(application: Application) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
    }
}
