/*
 * Stores and reads records of local notifications that have been pushed, using Realm. A write
 * switches to realmDispatcher and runs inside an awaited transaction. A read goes through queryAll
 * on the same dispatcher, sorted by createdAt descending, and the caller's lambda adds conditions
 * to the RealmQuery. Both the realm and realmDispatcher are supplied together by the factory.
 */
package app.campaign

import com.linecorp.caldanor.model.PushedLocalNotification
import com.linecorp.caldanor.realm.`object`.PushedLocalNotificationObject
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import realm.extension.createWithNextId
import realm.extension.queryAll

class PushedLocalNotificationRepositoryImpl(
    private val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher
) : PushedLocalNotificationRepository {
    /**
     * [PushedLocalNotificationObject]を保存します。
     *
     */
    override suspend fun savePushedLocalNotification(pushedLocalNotification: PushedLocalNotification) {
        // withContext suspends the caller until the transaction finishes, so the record has been
        // written by the time this function returns.
        return withContext(realmDispatcher) {
            realm.executeTransactionAwait {
                val pushedLocalNotificationObject = it.createWithNextId(PushedLocalNotificationObject::class.java)
                pushedLocalNotificationObject.apply {
                    // Looked up by id through the transaction's own Realm. It stays null when the
                    // model has no lanviLio or when no LanviLioObject with that id exists.
                    lanviLio = pushedLocalNotification.lanviLio?.let { lanviLio ->
                        it.where(LanviLioObject::class.java)
                            .equalTo("id", lanviLio.id)
                            .findFirst()
                    }
                    localNotificationTypeId = pushedLocalNotification.localNotificationType.id
                    isNotified = pushedLocalNotification.isNotified
                    // These are two separate clock reads, so createdAt and updatedAt can differ by
                    // a millisecond.
                    createdAt = System.currentTimeMillis()
                    updatedAt = System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * DBオブジェクトのリストを作成日時の降順で取得します。
     *
     */
    override suspend fun getPushedLocalNotifications(query: (RealmQuery<PushedLocalNotificationObject>) -> Unit)
            : List<PushedLocalNotificationObject> {
        // Newest first.
        return realm.queryAll(
            clazz = PushedLocalNotificationObject::class.java,
            sortFieldName = "createdAt",
            sortOrder = Sort.DESCENDING,
            dispatcher = realmDispatcher,
            query = query
        )
    }
}
