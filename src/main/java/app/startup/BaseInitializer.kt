/*
 * Base for start-up steps that run at most once per instance: runOnce forwards to doInitialize the
 * first time and only logs on later calls.
 */
package app.startup

import android.app.Application
import logging.Logger2

abstract class BaseInitializer {
    private var executed = false

    fun runOnce(application: Application) {
        if (executed) {
            Logger2.logMessage("$this has been executed. Skip.")
            return
        }
        Logger2.logMessage("$this is executed.")
        doInitialize(application)
        // The flag is set only after doInitialize returns, so a step that throws is not marked and
        // can be run again.
        executed = true
    }

    abstract fun doInitialize(application: Application)
}
