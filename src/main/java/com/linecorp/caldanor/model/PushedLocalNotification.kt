/*
 * Pairs a local notification type with an optional LanviLio and a mutable notified flag.
 */
package com.linecorp.caldanor.model

data class PushedLocalNotification(
    val localNotificationType: LocalNotificationType,
    val lanviLio: LanviLio? = null,
    var isNotified: Boolean = false,
)
