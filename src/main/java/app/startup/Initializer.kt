package app.startup

import android.app.Application

/**
 * A hook to be invoked during the application start-up process.
 */
interface Initializer {
    /**
     * Invoked when the application is being initialized.
     */
    fun initialize(application: Application)
}
