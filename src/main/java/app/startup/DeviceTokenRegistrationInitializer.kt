/*
 * Registers the device's push token whenever the app event bus emits StickerEvent.Idle. initialize
 * subscribes on the shared scope, and each matching event launches its own registration coroutine,
 * so repeated Idle events register the token repeatedly.
 */
package app.startup

import android.app.Application
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import push.PushNotificationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.CompositeLogger
import logging.LogTag

class DeviceTokenRegistrationInitializer(
    appWideScope: CoroutineScope,
    private val appEventBus: AppEventBus,
    private val pushNotificationUtil: PushNotificationUtil
) : Initializer {
    private val appScope = appWideScope

    override fun initialize(application: Application) {
        try {
            appEventBus.subscribe(
                appScope,
                types = listOf(StickerEvent.Idle::class)
            ) {
                registerDeviceToken()
            }
        } catch (ex: Exception) {
            // Only failures from subscribe itself land here; errors thrown later inside the
            // launched registration coroutine are not caught by this block.
            CompositeLogger.error(ex, LogTag.PUSH_NOTIFICATION, "Error occurred while subscribing to  AppEvent.")
        }
    }

    private fun registerDeviceToken() {
        appScope.launch {
            pushNotificationUtil.registerFirebaseMessagingDeviceTokenToLCMServer()
        }
    }
}
