/*
 * Builds the Realm-backed pushed-notification repository from a Realm instance and the dispatcher
 * its work runs on.
 */
package app.campaign

import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher

object PushedLocalNotificationRepositoryFactory {
    fun create(realm: Realm, realmDispatcher: CoroutineDispatcher): PushedLocalNotificationRepository {
        return PushedLocalNotificationRepositoryImpl(realm, realmDispatcher)
    }
}
