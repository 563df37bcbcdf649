/*
 * Registers one notification channel for each NotificationChannelConfig entry, reading the
 * channel's id, name and description from string resources and taking its importance from the
 * config.
 */
package app.imageutil

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.linecorp.caldanor.model.NotificationChannelConfig

object NotificationChannelManager {
    fun createNotificationChannels(application: Application) {
        val notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannelConfig.values().forEach { config ->
            val name = application.getString(config.nameResId)
            val descriptionText = application.getString(config.descriptionResId)
            val importance = config.importance
            // Android reuses a channel that already has this id, so repeated calls add no
            // duplicates.
            val channel = NotificationChannel(application.getString(config.channelIdStringResId), name, importance).apply {
                description = descriptionText
            }
            notificationManager.createNotificationChannel(channel)
        }
    }
}
