/*
 * Helpers on Realm that hand out primary keys and run detached queries. A new id is one above the
 * larger of two values: the table's highest primary key and a counter kept in a LastIdObject row
 * keyed by the class's simple name. nextId creates that row if it is missing, and createWithNextId
 * and syncLastId update it. Because these three write to the Realm, they must run inside a write
 * transaction. queryAll runs an async query on a dispatcher and returns unmanaged copies once the
 * results have loaded.
 */
package realm.extension

import app.lifecycle.SchedulerProvider
import com.linecorp.caldanor.realm.`object`.LastIdObject
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort
import io.realm.exceptions.RealmException
import io.realm.kotlin.toFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

// nextPrimaryKey
fun <T : RealmModel> Realm.createWithNextId(clazz: Class<T>): T {
    val nextId = nextId(clazz)
    val lastId = where(LastIdObject::class.java)
        .equalTo(LastIdObject::objectName.name, clazz.simpleName).findFirst()

    // Store the issued id so later nextId calls move past it, even if this object is deleted.
    lastId?.apply {
        this.lastId = nextId
    }

    return createObject(clazz, nextId)
}

fun <T : RealmModel> Realm.nextId(clazz: Class<T>): Long {
    // Throws if the class is not part of this Realm's schema.
    val objectSchema =
        schema[clazz.simpleName] ?: throw RealmException("${clazz.simpleName} scheme does't exist")
    val primaryKey = objectSchema.primaryKey

    // max yields null on an empty table, so the local max falls back to 0.
    val localLastId = where(clazz)
        .max(primaryKey) as? Long ?: 0L

    val lastIdObject = where(LastIdObject::class.java)
        .equalTo(LastIdObject::objectName.name, clazz.simpleName)
        .findFirst() ?: createObject(LastIdObject::class.java, clazz.simpleName).apply {
        lastId = localLastId
    }

    // Example: table max 5 and a stored lastId of 9 (rows 6 to 9 were deleted) gives 10. With no
    // stored row yet, the counter is seeded with 5 and the result is 6.
    val lastId = Math.max(localLastId, lastIdObject.lastId)

    return lastId + 1
}

suspend fun <T : RealmObject> Realm.queryAll(
    clazz: Class<T>,
    sortFieldName: String? = null,
    sortOrder: Sort = Sort.ASCENDING,
    dispatcher: CoroutineDispatcher = SchedulerProvider.instance.backup(),
    query: (RealmQuery<T>.() -> Unit)? = null
): List<T> {
    // findAllAsync can hand back unloaded results, so the flow waits for the first valid, loaded
    // emission. copyFromRealm then detaches the rows from this Realm.
    return withContext(dispatcher) {
        val realmQuery = where(clazz)

        query?.invoke(realmQuery)

        val result = if (sortFieldName == null) {
            realmQuery.findAllAsync()
        } else {
            realmQuery.sort(sortFieldName, sortOrder).findAllAsync()
        }

        result.toFlow()
            .filter { it.isValid && it.isLoaded }
            .first()
            .let { copyFromRealm(it) }
    }
}

/**
 * Unlike nextId, this overwrites the stored counter with the table's current max, which can lower
 * it. It does nothing when the table is empty or no LastIdObject row exists.
 */
fun <T : RealmModel> Realm.syncLastId(clazz: Class<T>) {
    val objectSchema =
        schema[clazz.simpleName] ?: throw RealmException("${clazz.simpleName} scheme does't exist")
    val primaryKey = objectSchema.primaryKey

    (where(clazz).max(primaryKey) as? Long)?.let { max ->
        val lastIdObject = where(LastIdObject::class.java)
            .equalTo(LastIdObject::objectName.name, clazz.simpleName)
            .findFirst()

        lastIdObject?.apply { lastId = max }
    }
}
