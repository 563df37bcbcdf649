/*
 * Generic data-access contract over Realm, where writes take callbacks that receive the
 * Realm-backed object T along with the Realm instance. Reads and creations return the mapped type
 * R, and every operation is a suspend function.
 */
package app.realm.dao

import com.linecorp.caldanor.model.MappedRealmObject

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.exceptions.RealmPrimaryKeyConstraintException

import kotlin.jvm.Throws

interface RealmDao<T : RealmObject, R : MappedRealmObject> {
    suspend fun insertOrUpdate(id: Long, create: (T, Realm) -> Unit, update: (T, Realm) -> Unit)
    suspend fun findById(id: Long): R
    suspend fun update(id: Long, update: (T, Realm) -> Unit)
    @Throws(RealmPrimaryKeyConstraintException::class)
    suspend fun createObject(init: (T, Realm) -> Unit): R
    suspend fun deleteById(id: Long)
    suspend fun query(query: RealmQuery<T>.() -> Unit): List<R>
}
