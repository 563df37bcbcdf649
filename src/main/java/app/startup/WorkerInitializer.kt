/*
 * Cancels all WorkManager work tagged with any name in WorkerNames, then schedules the local push
 * notification worker to run once a day.
 */
package app.startup

import android.app.Application
import androidx.work.WorkManager
import app.config.WorkerNames
import com.linecorp.caldanor.worker.LocalPushNotificationWorker
import com.linecorp.caldanor.worker.PeriodicWork
import java.util.concurrent.TimeUnit

class WorkerInitializer : Initializer {
    override fun initialize(application: Application) {

        val workManager = WorkManager.getInstance(application)

        WorkerNames.workerNames.forEach { name ->
            workManager.cancelAllWorkByTag(name)
        }

        // Register Daily Worker
        PeriodicWork(
            application,
            LocalPushNotificationWorker::class.java,
            "local_notification_worker_v3"
        ).run {
            // Targets hour 19 each day, plus a random delay between 0 and 600,000 ms, because
            // TimeUnit converts 10 minutes to 600,000 milliseconds.
            scheduleDailyAt(
                startHour = 19,
                randomDelayRangeMs = 0L..TimeUnit.MINUTES.toMillis(10L)
            )
        }
    }
}
