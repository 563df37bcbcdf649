/*
 * Shows a system notification for a remote push whose payload arrives as the worker's input data.
 * doWork hands the key-value map to showPushNotification, which parses it, picks the text for the
 * device's current language, adds query parameters to the link and passes the result to
 * PushNotificationUtil.
 */
package com.linecorp.caldanor.worker

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.linecorp.caldanor.model.NotificationChannelConfig
import com.linecorp.caldanor.model.NotificationContents
import com.linecorp.caldanor.model.tracking.DeepLinkUriQueryParameters
import com.linecorp.caldanor.push_notification.PushNotificationParser
import app.extension.supportedLanguageTags
import app.extension.toAppLanguageTag
import logging.CompositeLogger
import logging.LogTag
import push.PushNotificationUtil
import java.util.Locale

class RemotePushNotificationWorker(
    private val context: Context,
    workerParams: WorkerParameters,
    private val pushNotificationUtil: PushNotificationUtil,
) : Worker(context, workerParams) {

    private fun showPushNotification(data: Map<String, String>) {
        // A payload for which the parser returns null is dropped without a log.
        PushNotificationParser.parsePushNotification(data, supportedLanguageTags)?.let { message ->
            val currentLocale = Locale.getDefault()
            val languageTag = currentLocale.toAppLanguageTag()
            val localizedMessage = message.getLocalizedMessageFor(languageTag)
            if (localizedMessage == null) {
                CompositeLogger.warn(
                    logTag = LogTag.PUSH_NOTIFICATION,
                    message = "Localized message ($languageTag) for push notification ${message.notificationId} not found"
                )
                // Returns from showPushNotification itself, since let is inline, so nothing is
                // shown without text in the device language.
                return
            }
            // Query parameters built for a server notification with this id are appended to the
            // message URL, keeping any it already has.
            val deepLinkUrl = Uri.parse(message.url).buildUpon().run {
                DeepLinkUriQueryParameters.SERVER_NOTIFICATION(notificationId = message.notificationId).getNotNullQueryParams().forEach { (key, value) ->
                    appendQueryParameter(key, value)
                }
                build()
            }
            pushNotificationUtil.showNotification(
                NotificationContents(
                    title = localizedMessage.title,
                    description = localizedMessage.body,
                    largeIconImageUri = message.imageUrl?.let { Uri.parse(it) },
                    deepLinkUri = deepLinkUrl,
                    channel = NotificationChannelConfig.REMOTE_PUSH_NOTIFICATION_CHANNEL
                )
            )
        }
    }

    override fun doWork(): Result {
        // The cast is unchecked, so a non-string value in the input data is not caught here.
        @Suppress("UNCHECKED_CAST")
        val data = inputData.keyValueMap as Map<String, String>
        showPushNotification(data)
        // Success is returned whether or not a notification was shown.
        return Result.success()
    }
}
