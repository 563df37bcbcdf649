/*
 * Receives Firebase Cloud Messaging callbacks: incoming message data is logged and handed to a
 * push utility that enqueues a worker, and a new registration token sends an idle sticker event on
 * the app event bus. The service is also a coroutine scope on the default thread, bound to a
 * supervisor job that onDestroy cancels.
 */
package com.linecorp.caldanor.service

import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.lifecycle.SchedulerProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import logging.Logger2
import push.PushNotificationUtil
import kotlin.coroutines.CoroutineContext

@AndroidEntryPoint
class FirebasePushNotificationService : FirebasePushNotificationHiltService(), CoroutineScope {

    @Inject
    lateinit var appEventBus: AppEventBus

    @Inject
    lateinit var pushNotificationUtil: PushNotificationUtil

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     */
    private val serviceJob = SupervisorJob()

    override val coroutineContext: CoroutineContext =
        SchedulerProvider.defaultThread() + serviceJob

    override fun onDestroy() {
        // Cancelled before the superclass teardown so coroutines in this scope stop with the
        // service.
        serviceJob.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        Logger2.log("Message data payload: $data")

        // The worker receives the application context, which outlives this service instance.
        pushNotificationUtil.enqueueRemotePushWorker(data, applicationContext)

    }

    override fun onNewToken(token: String) {
        // The token itself is a credential and is kept out of the log
        Logger2.log("New device token generated")

        appEventBus.send(StickerEvent.Idle)
    }
}
