/*
 * Describes each notification channel with string resource ids for its id, name and description,
 * plus an importance level taken from NotificationManager.
 */
package com.linecorp.caldanor.model

import android.app.NotificationManager
import androidx.annotation.StringRes
import strings.R.string as StringIds

enum class NotificationChannelConfig(
    val channelIdStringResId: Int,
    @StringRes val nameResId: Int,
    @StringRes val descriptionResId: Int,
    val importance: Int,
) {
    /**
     * Local and remote pushes both use default importance but have separate channel ids and texts.
     */
    LOCAL_PUSH_NOTIFICATION_CHANNEL(
        channelIdStringResId = StringIds.LOCAL_PUSH_CHANNEL_ID,
        nameResId = StringIds.LOCAL_PUSH_NAME,
        descriptionResId = StringIds.LOCAL_PUSH_DESCRIPTION,
        importance = NotificationManager.IMPORTANCE_DEFAULT,
    ),

    REMOTE_PUSH_NOTIFICATION_CHANNEL(
        channelIdStringResId = StringIds.REMOTE_PUSH_CHANNEL_ID,
        nameResId = StringIds.REMOTE_PUSH_NAME,
        descriptionResId = StringIds.REMOTE_PUSH_DESCRIPTION,
        importance = NotificationManager.IMPORTANCE_DEFAULT,
    ),
}
