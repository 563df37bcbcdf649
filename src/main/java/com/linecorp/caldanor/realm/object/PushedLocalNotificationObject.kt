package com.linecorp.caldanor.realm.`object`

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PushedLocalNotificationObject : RealmObject() {

        @PrimaryKey
        var id: Long = 0L

        var createdAt: Long = 0L
        var updatedAt: Long = 0L

        var isNotified: Boolean = false
        var localNotificationTypeId: Int = 0

        /**
         * Realm backlinks LanviLioObject.pushedLocalNotifications through this field's name,
         * so renaming it breaks that query.
         */
        var lanviLio: LanviLioObject? = null

}
