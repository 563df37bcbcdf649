package scheduling

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/**
 * The Rx schedulers the validators deliver their results on.
 */
object SchedulerProvider {
    fun main(): Scheduler = AndroidSchedulers.mainThread()
}
