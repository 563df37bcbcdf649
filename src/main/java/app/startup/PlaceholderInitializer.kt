/*
 * Initializer that leaves the application untouched when initialize is called.
 */
package app.startup

import android.app.Application

class PlaceholderInitializer : Initializer {
    override fun initialize(application: Application) {
        // No-op
    }
}
