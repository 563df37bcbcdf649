/*
 * Stores and reads Font records through Realm, matching rows by their apiId field and returning
 * each FontObject mapped to a Font with toMappedObject. Writes run inside executeTransactionAwait
 * and stamp createdAt and updatedAt with the current time before passing the object and the
 * transaction's Realm to the caller's onCreate or onUpdate lambda. Reads go through queryAll on
 * realmDispatcher.
 */
package font2

import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.realm.`object`.FontObject
import app.realm.dao.RealmDao
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import realm.extension.createWithNextId
import realm.extension.queryAll

class SuspendableFontDao(
    private val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher
) : RealmDao<FontObject, Font> {

    /**
     * first() throws when no row has this apiId, so a missing id fails instead of returning null.
     */
    override suspend fun findById(id: Long): Font {
        val font = realm.queryAll(FontObject::class.java, dispatcher = realmDispatcher) {
            equalTo("apiId", id)
        }.first()
        return font.toMappedObject()
    }

    /**
     * Deletes at most one matching row; with no match the transaction changes nothing.
     */
    override suspend fun deleteById(id: Long) {
        realm.executeTransactionAwait { realm ->
            realm.where(FontObject::class.java)
                .equalTo("apiId", id)
                .findFirst()?.deleteFromRealm()
        }
    }

    override suspend fun insertOrUpdate(
        apiId: Long,
        onCreate: (FontObject, Realm) -> Unit,
        onUpdate: (FontObject, Realm) -> Unit
    ) {
        withContext(realmDispatcher) {

            realm.executeTransactionAwait {
                val font =
                    it.where(FontObject::class.java).equalTo("apiId", apiId)
                        .findFirst()
                // An existing row keeps its createdAt and only gets a new updatedAt. A new row
                // gets both stamps from two separate clock reads, so they can differ slightly.
                if (font != null) {
                    font.updatedAt = System.currentTimeMillis()
                    onUpdate(font, it)
                } else {
                    it.createWithNextId(FontObject::class.java).also { font ->
                        font.createdAt = System.currentTimeMillis()
                        font.updatedAt = System.currentTimeMillis()
                        onCreate(font, it)
                    }
                }
            }
        }

    }

    /**
     * Unlike insertOrUpdate, a missing apiId creates no row and onUpdate is not called.
     */
    override suspend fun update(apiId: Long, onUpdate: (FontObject, Realm) -> Unit) {
        withContext(realmDispatcher) {
            realm.executeTransactionAwait { realm ->
                realm.where(FontObject::class.java).equalTo("apiId", apiId).findFirst()
                    ?.let { font ->
                        font.updatedAt = System.currentTimeMillis()
                        onUpdate(font, realm)
                    }
            }
        }
    }

    override suspend fun createObject(onCreate: (FontObject, Realm) -> Unit): Font {
        return withContext(realmDispatcher) {
            // The mapped Font is set inside the transaction block and returned after it ends.
            var result: Font? = null
            realm.executeTransactionAwait { realm ->
                result = realm.createWithNextId(FontObject::class.java).also { font ->
                    font.createdAt = System.currentTimeMillis()
                    font.updatedAt = System.currentTimeMillis()
                    onCreate(font, realm)
                }.toMappedObject()
            }
            result!!
        }

    }

    /**
     * Results are sorted newest first by createdAt, after the caller's lambda configures the
     * query.
     */
    override suspend fun query(query: RealmQuery<FontObject>.() -> Unit): List<Font> {
        val fonts = realm.queryAll(
            FontObject::class.java,
            sortFieldName = "createdAt",
            sortOrder = Sort.DESCENDING, dispatcher = realmDispatcher, query = query
        )
        return fonts.map { it.toMappedObject() }
    }

}
