package app.lifecycle

import io.reactivex.rxjava3.schedulers.Schedulers as RxSchedulers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.rx3.asCoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Supplies the default dispatchers used within the app. Each one is passed through its override
 * function, when set, and the result is used instead.
 */
internal object Schedulers {

    /** Maps the computation dispatcher to the one to use instead. */
    private var computationOverride: ((CoroutineContext) -> CoroutineDispatcher)? = null

    /** Maps the default dispatcher to the one to use instead. */
    private var defaultOverride: ((CoroutineContext) -> CoroutineDispatcher)? = null

    /** Maps the io dispatcher to the one to use instead. */
    private var ioOverride: ((CoroutineContext) -> CoroutineDispatcher)? = null

    /** Maps the backup dispatcher to the one to use instead. */
    private var backupOverride: ((CoroutineContext) -> CoroutineDispatcher)? = null

    /**
     * Built once when the object initializes. An override receives this base dispatcher and may
     * wrap or replace it.
     */
    private val computationScheduler: CoroutineDispatcher = RxSchedulers.computation().asCoroutineDispatcher()

    private val defaultScheduler: CoroutineDispatcher = Dispatchers.Main

    private val ioScheduler: CoroutineDispatcher = RxSchedulers.io().asCoroutineDispatcher()

    private val backupScheduler: CoroutineDispatcher = Dispatchers.Main

    /**
     * The override runs on every call and its result is not cached. Without an override, the base
     * dispatcher is returned.
     */
    fun computation2(): CoroutineDispatcher = computationOverride?.invoke(computationScheduler) ?: computationScheduler

    fun io2(): CoroutineDispatcher = ioOverride?.invoke(ioScheduler) ?: ioScheduler

    /**
     * Default and backup each come from their own Dispatchers.Main call made at initialization.
     */
    fun defaultThread(): CoroutineDispatcher = defaultOverride?.invoke(defaultScheduler) ?: defaultScheduler

    fun backup(): CoroutineDispatcher = backupOverride?.invoke(backupScheduler) ?: backupScheduler
}
