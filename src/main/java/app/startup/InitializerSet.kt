package app.startup

import android.app.Application

/**
 * A set of [Initializer]s.
 */
class InitializerSet(private val initializers: Set<@JvmSuppressWildcards Initializer>) {

    /**
     * Initialize all the sub-initializer in this set.
     */
    fun initializeAll(application: Application) {
        // Calls every initializer on each invocation, in the set's iteration order.
        initializers.forEach { it.initialize(application) }
    }
}
