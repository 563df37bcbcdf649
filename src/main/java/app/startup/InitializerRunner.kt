/*
 * Calls runOnce on each injected BaseInitializer with the same application.
 */
package app.startup

import android.app.Application

class InitializerRunner(
    private val initializers: Set<@JvmSuppressWildcards BaseInitializer>
) {
    fun runAll(application: Application) = initializers.forEach { it.runOnce(application) }
}
