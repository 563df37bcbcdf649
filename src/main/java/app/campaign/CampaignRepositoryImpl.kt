/*
 * Implements the campaign repository over Realm by running each write in an asynchronous Realm
 * transaction and passing its success and error callbacks to an RxJava emitter. Create, update and
 * delete go through executeTransactionAsync on the Realm held by the instance, while findByApiId
 * uses whichever Realm the caller passes in. Reads take only the first list emitted by an observed
 * query and convert each CampaignObject to a Campaign with toMappedObject. Every lookup matches
 * records on the apiId field.
 */
package app.campaign

import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.realm.`object`.CampaignObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.Sort
import realm.extension.createWithNextId
import realm.extension.observeList

open class CampaignRepositoryImpl(private val realm: Realm) : CampaignRepository {

    /**
     * Runs synchronously on the given Realm and returns a managed object, or null when no record
     * has this apiId.
     */
    override fun findByApiId(realmDb: Realm, id: Long): CampaignObject? {
        return realmDb.where(CampaignObject::class.java).equalTo("apiId", id).findFirst()
    }

    override fun create(init: (CampaignObject, Realm) -> Unit): Single<Campaign> {
        // Nothing runs until subscription, and each subscriber starts its own transaction, so
        // subscribing twice creates two campaigns.
        return Single.create<Campaign> { emitter -> createAsync(this, init, emitter) }
    }

    override fun deleteById(id: Long): Completable {
        return Completable.create { emitter -> deleteAsync(this, id, emitter) }
    }

    override fun updateById(id: Long, update: (CampaignObject, Realm) -> Unit): Completable {
        return Completable.create { emitter -> updateAsync(this, id, update, emitter) }
    }

    override fun queryAsList(query: (RealmQuery<CampaignObject>) -> Unit): Single<List<Campaign>> {
        // firstOrError keeps only the first emitted list, so the result is a one-shot snapshot
        // rather than a live query, with apiId ascending passed as the sort.
        return CampaignObject().observeList(realm, "apiId", Sort.ASCENDING, query).firstOrError().map(ResultListMapper)
    }

    override fun getById(id: Long): Single<Campaign> {
        // If the first emitted list is empty because no record has this apiId, first() in
        // FirstResultMapper throws, and the Single fails with NoSuchElementException.
        return CampaignObject().observeList(realm) { equalTo("apiId", id) }.firstOrError().flatMap(FirstResultMapper)
    }

    private object ResultListMapper : Function<List<CampaignObject>, List<Campaign>> {

        override fun apply(results: List<CampaignObject>): List<Campaign> {
            return results.map { it.toMappedObject() }
        }
    }

    /**
     * Returns a Single so that getById can use flatMap, and it maps only the head of the list.
     */
    private object FirstResultMapper : Function<List<CampaignObject>, SingleSource<out Campaign>> {

        override fun apply(results: List<CampaignObject>): Single<Campaign> {
            return Single.just(results.first().toMappedObject())
        }
    }

    private fun createAsync(repository: CampaignRepositoryImpl, init: (CampaignObject, Realm) -> Unit, emitter: SingleEmitter<Campaign>) {
        // Mapped inside the transaction, emitted once the transaction has committed
        var created: Campaign? = null
        repository.realm.executeTransactionAsync({ created = it.createWithNextId(CampaignObject::class.java).apply {
            // The two timestamps come from separate clock reads, so updatedAt can end up one
            // millisecond after createdAt.
            createdAt = System.currentTimeMillis()
            updatedAt = System.currentTimeMillis()
            // init runs after the timestamps are set, so it can override them.
            init(this, it)
        }.toMappedObject() }, { created?.let { campaign -> emitter.onSuccess(campaign) } }, { emitter.onError(it) })
    }

    private fun deleteAsync(repository: CampaignRepositoryImpl, id: Long, emitter: CompletableEmitter) {
        // When no record matches, nothing is deleted and the Completable still completes without
        // an error.
        repository.realm.executeTransactionAsync({ it.where(CampaignObject::class.java).equalTo("apiId", id).findFirst()?.deleteFromRealm() }, { emitter.onComplete() }, { emitter.onError(it) })
    }

    private fun updateAsync(repository: CampaignRepositoryImpl, id: Long, update: (CampaignObject, Realm) -> Unit, emitter: CompletableEmitter) {
        // updatedAt is set before update runs, so update can overwrite it; when no record matches,
        // neither step runs and the Completable still completes.
        repository.realm.executeTransactionAsync({ it.where(CampaignObject::class.java).equalTo("apiId", id).findFirst()?.apply { updatedAt = System.currentTimeMillis() }?.run { update(this, it)  } }, { emitter.onComplete() }, { emitter.onError(it) })
    }
}
