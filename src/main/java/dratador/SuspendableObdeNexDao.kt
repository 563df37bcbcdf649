package dratador

import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.realm.`object`.ObdeNexObject
import app.realm.dao.RealmDao
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import realm.extension.createWithNextId
import realm.extension.queryAll

/**
 * Data access for ObdeNexObject records, looked up by their "apiId" field. Every write runs on
 * realmDispatcher inside executeTransactionAwait, and reads are returned as ObdeNex values through
 * toMappedObject.
 */
class SuspendableObdeNexDao(
    private val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher
) : RealmDao<ObdeNexObject, ObdeNex> {

    override suspend fun findById(id: Long): ObdeNex {
        val list = realm.queryAll(
            clazz = ObdeNexObject::class.java,
            dispatcher = realmDispatcher
        ) {
            equalTo("apiId", id)
        }

        // first() throws when no record has this apiId, and if several match, only the first in
        // the list is returned.
        return list.first().toMappedObject()
    }

    override suspend fun deleteById(id: Long) {
        withContext(realmDispatcher) {
            realm.executeTransactionAwait {
                val existingObject = it.where(ObdeNexObject::class.java).equalTo("apiId", id).findFirst()
                // A missing id is a no-op; the linked faceLocation object is deleted explicitly
                // before the parent record itself.
                existingObject?.let {
                    it.faceLocation?.deleteFromRealm()
                    it.deleteFromRealm()
                }
            }
        }
    }

    override suspend fun insertOrUpdate(
        id: Long,
        onCreate: (ObdeNexObject, Realm) -> Unit,
        onUpdate: (ObdeNexObject, Realm) -> Unit
    ) {
        withContext(realmDispatcher) {
            realm.executeTransactionAwait { transactionRealm ->
                val existingObject = transactionRealm.where(ObdeNexObject::class.java).equalTo("apiId", id).findFirst()
                // updatedAt is stamped before onUpdate runs, so the callback sees the new time and
                // can still overwrite it.
                if (existingObject != null) {
                    existingObject.updatedAt = System.currentTimeMillis()
                    onUpdate(existingObject,transactionRealm)
                } else {
                    // createWithNextId assigns the new object's key, and onCreate runs last, so it
                    // can override the timestamps set just before it.
                    transactionRealm.createWithNextId(ObdeNexObject::class.java).also {
                        it.createdAt = System.currentTimeMillis()
                        it.updatedAt = System.currentTimeMillis()
                        onCreate(it,transactionRealm)

                    }
                }
            }
        }
    }

    override suspend fun update(
        id: Long,
        onUpdate: (ObdeNexObject, Realm) -> Unit
    ) {
        withContext(realmDispatcher) {
            realm.executeTransactionAwait { transactionRealm ->
                val existingObject = transactionRealm.where(ObdeNexObject::class.java).equalTo("apiId", id).findFirst()
                // Unlike insertOrUpdate, a missing record is skipped silently, with no object
                // created and no error.
                if (existingObject != null) {
                    existingObject.updatedAt = System.currentTimeMillis()
                    onUpdate(existingObject,transactionRealm)
                }
            }
        }
    }

    override suspend fun createObject(
        onCreate: (ObdeNexObject, Realm) -> Unit
    ): ObdeNex {
        return withContext(realmDispatcher) {
           var createdDoc: ObdeNex? = null
            realm.executeTransactionAwait { transactionRealm ->
                createdDoc = transactionRealm.createWithNextId(ObdeNexObject::class.java).also {
                    it.createdAt = System.currentTimeMillis()
                    it.updatedAt = System.currentTimeMillis()
                    onCreate(it,transactionRealm)
                }.toMappedObject()
            }
           // The non-null assertion relies on the transaction block having run and assigned
           // createdDoc before executeTransactionAwait returns.
           return@withContext createdDoc!!
        }
    }

    /**
     * The caller's lambda only adds conditions; results always come back sorted by createdAt,
     * newest first, or as an empty list when nothing matches.
     */
    override suspend fun query(query: (RealmQuery<ObdeNexObject>) -> Unit): List<ObdeNex> {
        val list = realm.queryAll(
            clazz = ObdeNexObject::class.java,
            sortFieldName = "createdAt",
            sortOrder = Sort.DESCENDING,
            dispatcher = realmDispatcher,
            query = query
        )
        return list.map { it.toMappedObject() }

    }
}
