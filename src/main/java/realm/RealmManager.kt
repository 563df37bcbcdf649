/*
 * Wraps a Realm delete-all in a suspend function. The transaction runs through Realm's
 * asynchronous API, and its success and error callbacks resume the waiting coroutine, returning
 * Unit or rethrowing the error.
 */
package realm

import io.realm.Realm
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class RealmManager(
    private val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher
) {

    /**
     * Switches to realmDispatcher before starting the transaction, so the async call is issued
     * from that dispatcher's thread; the caller suspends until a callback fires.
     */
    suspend fun deleteAll() = withContext(realmDispatcher) {
        suspendCancellableCoroutine<Unit> {
            realm.executeTransactionAsync(
                DeleteAllTransaction,
                TransactionSuccessCallback(it),
                TransactionErrorCallback(it)
            )
        }
    }

    private object DeleteAllTransaction : Realm.Transaction {
        override fun execute(realm: Realm) {
            realm.deleteAll()
        }
    }

    private class TransactionSuccessCallback(
            private val continuation: Continuation<Unit>
    ) : Realm.Transaction.OnSuccess {
        override fun onSuccess() {
            continuation.resume(Unit)
        }
    }

    /**
     * Turns the transaction's failure into an exception thrown from deleteAll.
     */
    private class TransactionErrorCallback(
            private val continuation: Continuation<Unit>
    ) : Realm.Transaction.OnError {
        override fun onError(error: Throwable) {
            continuation.resumeWithException(error)
        }
    }
}
