/*
 * Builds the two push-notification workers for WorkManager by matching the requested class name
 * against each worker's fully qualified Java name. Every other name gets null, so WorkManager
 * falls back to its default reflective creation. Each dependency is held as a Provider and is
 * resolved with get() only inside the matching branch. Creating the factory therefore resolves
 * nothing, and building one kind of worker never resolves the other kind's dependencies.
 */
package worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.campaign.LanviLioRepository
import app.campaign.PushedLocalNotificationRepository
import app.campaign.StickerImageRepository
import app.prefs.AppPreferences
import com.linecorp.caldanor.worker.LocalPushNotificationWorker
import com.linecorp.caldanor.worker.RemotePushNotificationWorker
import javax.inject.Provider
import push.PushNotificationUtil

/**
 * Creates the app's workers with their dependencies, which are fetched only when a worker is
 * created. For any other class it returns null, so WorkManager's default factory creates it
 * (for example PeriodicWork.InitialDelayWorker).
 */
class AppWorkerFactory(
    private val lanviLioRepository: Provider<LanviLioRepository>,
    private val stickerImageRepository: Provider<StickerImageRepository>,
    private val pushedLocalNotificationRepository: Provider<PushedLocalNotificationRepository>,
    private val pushNotificationUtil: Provider<PushNotificationUtil>,
    private val appPreferences: Provider<AppPreferences>,
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // The key must be the binary name from class.java.name, the string WorkManager records for
        // the worker class when work is enqueued. Moving or renaming the worker class changes that
        // string.
        LocalPushNotificationWorker::class.java.name -> LocalPushNotificationWorker(
            appContext,
            workerParameters,
            lanviLioRepository.get(),
            stickerImageRepository.get(),
            pushedLocalNotificationRepository.get(),
            pushNotificationUtil.get(),
            appPreferences.get(),
        )
        // This worker needs only the notification helper, so the repository and preference
        // providers stay untouched on this path.
        RemotePushNotificationWorker::class.java.name -> RemotePushNotificationWorker(
            appContext,
            workerParameters,
            pushNotificationUtil.get(),
        )
        else -> null
    }
}
