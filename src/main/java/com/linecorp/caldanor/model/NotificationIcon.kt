/*
 * Pairs each notification icon drawable with its content description; Unread and Default cover the
 * cases with and without notifications.
 */
package com.linecorp.caldanor.model

import app.R.drawable as DrawableIds

enum class NotificationIcon(
    val resId: Int,
    val contentDescription: String,
) {
    Unread(
        resId = DrawableIds.notification_unread,
        contentDescription = "notification unread",
    ),

    Default(
        resId = DrawableIds.notification_default,
        contentDescription = "no notification",
    );

    companion object {
        /**
         * Tag used to find the icon in Compose UI tests.
         */
        const val COMPOSE_TEST_TAG = "NotificationIcon"
    }
}
