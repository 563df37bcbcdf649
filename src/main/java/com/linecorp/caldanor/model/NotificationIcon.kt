package com.linecorp.caldanor.model

import drawables.DrawableIds

/**
 * contentDescription is fixed English text, not a string resource.
 */
enum class NotificationIcon(
    val resId: Int,
    val contentDescription: String,
) {
    Unread(
        resId = DrawableIds.NOTIFICATION_UNREAD,
        contentDescription = "notification unread",
    ),

    Default(
        resId = DrawableIds.NOTIFICATION_DEFAULT,
        contentDescription = "no notification",
    );

    companion object {
        /**
         * Tag for finding the icon in Compose UI tests.
         */
        const val COMPOSE_TEST_TAG = "NotificationIcon"
    }
}
