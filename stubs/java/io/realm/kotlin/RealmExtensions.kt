// A stand-in for the Realm database, written from its callers in this project.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

/**
 * Runs the transaction in [context] on a Realm of this configuration opened there, and suspends
 * until it is committed (or undone, when it throws).
 */
suspend fun Realm.executeTransactionAwait(
    context: CoroutineContext = Dispatchers.IO,
    transaction: (realm: Realm) -> Unit
) {
    val configuration = this.configuration
    withContext(context) {
        val realm = Realm.getInstance(configuration)
        try {
            ensureActive()
            realm.executeTransaction { transaction(it) }
        } finally {
            realm.close()
        }
    }
}

/** The results now, then again after every change, until the collector stops. */
fun <T : RealmModel> RealmResults<T>.toFlow(): Flow<RealmResults<T>> = callbackFlow {
    val results = this@toFlow
    val listener = RealmChangeListener<RealmResults<T>> { trySend(it) }
    trySend(results)
    results.addChangeListener(listener)
    awaitClose { results.removeChangeListener(listener) }
}
