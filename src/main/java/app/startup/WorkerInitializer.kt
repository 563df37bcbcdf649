package app.startup

import android.app.Application
import app.config.WorkerNames
import com.linecorp.caldanor.worker.LocalPushNotificationWorker
import com.linecorp.caldanor.worker.PeriodicWork
import java.util.concurrent.TimeUnit
import work.WorkScheduler

class WorkerInitializer : Initializer {
    override fun initialize(application: Application) {

        val workManager = WorkScheduler.getInstance(application)

        // Every WorkerNames entry is cancelled before the daily job is registered.
        WorkerNames.all().forEach { name ->
            workManager.cancel(name)
        }

        // Register Daily Worker
        PeriodicWork(
            application,
            LocalPushNotificationWorker::class.java,
            "local_notification_worker_v3"
        ).run {
            // Scheduled for hour 19 with a delay of 0 to 600,000 ms (10 minutes).
            scheduleDailyAt(
                hour = 19,
                delayRangeMillis = 0L..TimeUnit.MINUTES.toMillis(10L)
            )
        }
    }
}
