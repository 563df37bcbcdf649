/*
 * Initializer whose initialize does nothing with the given application.
 */
package app.startup

import android.app.Application

class EmptyInitializer : Initializer {
    override fun initialize(application: Application) {}
}
