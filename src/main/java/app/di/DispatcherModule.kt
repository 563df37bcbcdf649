/*
 * Maps the default, IO and main coroutine dispatchers, and an app-wide scope, onto
 * SchedulerProvider's shared instance.
 */
package app.di

import app.lifecycle.SchedulerProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class DispatcherModule {

    fun getDefaultDispatcher(): CoroutineDispatcher = SchedulerProvider.instance.computation()

    fun getIoDispatcher(): CoroutineDispatcher = SchedulerProvider.instance.io()

    fun getMainDispatcher(): CoroutineDispatcher = SchedulerProvider.instance.backup()

    /**
     * SupervisorJob keeps one failing child from cancelling the rest of the scope; nothing here
     * ever cancels it.
     */
    fun getAppWideScope(): CoroutineScope = CoroutineScope(SupervisorJob() + SchedulerProvider.instance.computation())
}
