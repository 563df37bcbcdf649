/*
 * Defines settings-change tracking events, where each notification state is a singleton sharing
 * type and key but differing in value.
 */
package com.linecorp.caldanor.model.tracking

sealed class SettingsEvent(val type: String, val key: String, val value: String) {

    class Notification {
        object On : SettingsEvent("notification", "enabled", "on")
        object Off : SettingsEvent("notification", "enabled", "off")
    }

    val lineTrackingServiceParam: LineTrackingServiceParam by lazy {
        LineTrackingServiceParam(
            "linecreatorsstudio.creatorsstudio.notificationSettings",
            HashMap<String, String>().apply {
                // Only key and value enter the map, and type is left out, so On gives
                // {enabled=on}.
                this[key] = value
            })
    }
}
