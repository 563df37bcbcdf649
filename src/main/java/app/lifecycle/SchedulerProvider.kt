package app.lifecycle

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Delegates every call to Schedulers, so any override set there also applies here.
 */
object SchedulerProvider {

    /** The provider itself, for callers that reach it through an instance. */
    val instance: SchedulerProvider get() = this

    fun computation(): CoroutineDispatcher = Schedulers.computation2()

    fun io(): CoroutineDispatcher = Schedulers.io2()

    fun defaultThread(): CoroutineDispatcher = Schedulers.defaultThread()

    fun backup(): CoroutineDispatcher = Schedulers.backup()
}
