package app.logging.nelo

import android.app.Application
import app.config.BuildConfig
import app.startup.Initializer
import logging.CompositeLogger

/**
 * Adds the Nelo2 logger to CompositeLogger. Records go to the log collector of this build's
 * backend (BuildConfig.API_BASE_URL), tagged with the package name and version name.
 */
class NeloInitializer : Initializer {
    override fun initialize(application: Application) {
        val versionName = application.packageManager.getPackageInfo(application.packageName, 0).versionName
        CompositeLogger.addLogger(
            createNeloLogger(
                context = application,
                reportServer = BuildConfig.API_BASE_URL,
                projectName = application.packageName,
                projectVersion = versionName.orEmpty(),
            )
        )
    }
}
