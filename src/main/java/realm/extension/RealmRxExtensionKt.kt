/*
 * Turns a Realm query into an RxJava Observable that emits a detached copy of the results on each
 * change. observeList picks a looper and subscribes and unsubscribes on it, so the subscription's
 * Realm, query and change listener all stay on that looper's thread. emitQueryResults starts the
 * async query and installs onResultsChanged as the listener. Disposal removes the listeners, quits
 * a background looper and closes the Realm. The receiver object is used only for its class.
 */
package realm.extension

import android.os.Looper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

/**
 * @param query 쿼리 람다
 * @param sortFieldName sorting 필드명
 * @param sortOrder sorting 순서
 * @param realm 사용 Realm instance
 *
 * return RealmChangeListener를 통해
 * realm table이 변할때 리졀트를 onNext로 내려주는 Observable
 */
fun <T : RealmObject> T.observeList(
    realm: Realm,
    sortFieldName: String? = null,
    sortOrder: Sort = Sort.ASCENDING,
    query: (RealmQuery<T>.() -> Unit)? = null
): Observable<List<T>> {
    // The looper is picked when observeList is called, not at subscription time.
    val looper = obtainLooper()
    // Each subscription opens its own Realm from the given configuration, because a Realm instance
    // is bound to the thread that opens it.
    return Observable.create<List<T>> { emitter ->
        val looperRealm = Realm.getInstance(realm.configuration)
        emitQueryResults(looperRealm, this, query, sortFieldName, sortOrder, looper, emitter)
    }
        .subscribeOn(AndroidSchedulers.from(looper))
        .unsubscribeOn(AndroidSchedulers.from(looper))
}

private fun <T : RealmObject> emitQueryResults(
    realm: Realm,
    obj: T,
    query: (RealmQuery<T>.() -> Unit)?,
    sortFieldName: String?,
    sortOrder: Sort,
    looper: Looper?,
    emitter: ObservableEmitter<List<T>>
) {
    val realmQuery = realm.where(obj.javaClass)
    query?.invoke(realmQuery)

    val results = if (sortFieldName == null) {
        realmQuery.findAllAsync()
    } else {
        realmQuery.sort(sortFieldName, sortOrder).findAllAsync()
    }

    val changeListener = RealmChangeListener<RealmResults<T>> { results ->
        onResultsChanged(emitter, realm, results)
    }

    results.addChangeListener(changeListener)
    // This runs on the looper because of unsubscribeOn. Listeners are removed before the looper is
    // quit and the Realm is closed.
    emitter.setDisposable(Disposable.fromAction {
        releaseResults(results, looper)
        realm.close()
    })
}

private fun <T : RealmObject> onResultsChanged(
    emitter: ObservableEmitter<List<T>>,
    realm: Realm,
    results: RealmResults<T>
) {
    // Drops callbacks that arrive after disposal or while the results are unloaded or invalid.
    if (!emitter.isDisposed && results.isLoaded && results.isValid) {
        emitter.onNext(realm.copyFromRealm(results))
    }
}

private fun <T : RealmObject> releaseResults(results: RealmResults<T>, looper: Looper?) {
    // Results turn invalid once their Realm is closed, so listener removal is skipped then.
    if (results.isValid) {
        results.removeAllChangeListeners()
    }

    // The main looper is never quit, only a SchedulerThread from obtainLooper.
    if (Looper.getMainLooper() != looper && looper != null) {
        // quitSafely lets messages that are already due run before the thread ends.
        looper.quitSafely()
    }
}
