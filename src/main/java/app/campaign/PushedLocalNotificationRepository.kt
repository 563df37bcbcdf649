/*
 * Declares a suspend read and a suspend write for pushed local notifications. The read takes a
 * callback that configures the RealmQuery, and it returns stored Realm objects rather than model
 * values.
 */
package app.campaign

import com.linecorp.caldanor.model.PushedLocalNotification
import com.linecorp.caldanor.realm.`object`.PushedLocalNotificationObject
import io.realm.RealmQuery

interface PushedLocalNotificationRepository {
    suspend fun getPushedLocalNotifications(
        query: (RealmQuery<PushedLocalNotificationObject>) -> Unit,
    ): List<PushedLocalNotificationObject>

    suspend fun savePushedLocalNotification(pushedLocalNotification: PushedLocalNotification)
}
