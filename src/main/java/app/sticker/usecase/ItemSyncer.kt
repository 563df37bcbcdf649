/*
 * Makes local Realm items match a remote item list and emits the resulting items. syncWithRemote
 * fetches the remote list, reads every local item, deletes local items whose identity is absent
 * remotely, then reads the local items again so the next step compares against the cleared list.
 * Each remote item is then created, left as is, or updated. The optional callbacks fire after each
 * successful delete, create or update, and the converter and merger hooks shape the data written.
 */
package app.sticker.usecase

import com.linecorp.caldanor.model.MappedRealmObject
import com.linecorp.caldanor.model.SyncMappedRealmObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.realm.RealmObject
import logging.Logger2
import app.realm.mapper.MappedObjectUpdater
import app.campaign.RealmRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ItemSyncer<RO, Model, Repository>(
    private val apiForGettingRemoteItemList: Single<List<Model>>,
    private val repository: Repository
) where RO : RealmObject
        , RO : MappedObjectUpdater<Model>
        , Model : MappedRealmObject
        , Model : SyncMappedRealmObject<Model>
        , Repository : RealmRepository<RO, Model>
{

    // Set before syncWithRemote runs; receives the model returned by repository.create.
    var onCreated: ((Model) -> Unit)? = null

    var onUpdated: ((/*old*/Model, /*new*/Model) -> Unit)? = null

    var onDeleted: ((Model) -> Unit)? = null

    // Applied only to remote items that have no local match, before they are written; the default
    // passes the item through unchanged.
    var localItemConverter: (Model) -> Model = { it }

    // Combines the old local item with the remote one on update; the default keeps the remote item
    // as is.
    var updateMerger: (prev: Model, new: Model) -> Model =
        { _, after -> after }

    fun syncWithRemote(): Single<List<Model>> {
        // The remote request runs on the IO scheduler, and the flatMap lambdas that follow run on
        // the Android main thread.
        return apiForGettingRemoteItemList.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { remoteItemList -> fetchLocalItems().map { localItemList -> remoteItemList to localItemList } }
            .flatMap { (remoteItemList, localItemList) ->
                deleteDisappearedItems(remoteItemList, localItemList)
                    .andThen(fetchLocalItems())
                    .flatMap { clearedLocalItemList -> Single.just(remoteItemList to clearedLocalItemList) }
            }
            .flatMap { (remoteItemList, clearedLocalItemList) ->
                upsertRemoteItems(remoteItemList, clearedLocalItemList)
            }
    }

    private fun deleteDisappearedItems(
        remoteItemList: List<Model>,
        localItemList: List<Model>
    ): Completable {
        // For example, remote identities [1, 2] and local identities [1, 3] select only the local
        // item 3 for deletion.
        val remoteItemIdList = remoteItemList.map { it.identity }

        // 삭제해야 할 local 데코 프레임들을 찾는다
        val shouldBeDeletedItemList = localItemList
            .filter { localItem -> !remoteItemIdList.contains(localItem.identity) }

        // With nothing to delete, the step completes without logging or touching the repository.
        if (shouldBeDeletedItemList.isEmpty()) {
            return Completable.complete()
        }

        Logger2.info("Deleting disappeared. Items = $shouldBeDeletedItemList")
        // All deletes are subscribed together, and the first failing delete makes this Completable
        // fail, which also fails syncWithRemote.
        return Observable.fromIterable(shouldBeDeletedItemList)
            .flatMapCompletable { shouldBeDeletedItem ->
                repository.deleteById(shouldBeDeletedItem.identity)
                    .doOnComplete { onDeleted?.invoke(shouldBeDeletedItem) }
                    .doOnError { error ->
                        Logger2.error("Unable to delete disappeared item($shouldBeDeletedItem) while refreshing deco frame list. Error = $error")
                    }
            }
            .doOnComplete { logDeleteSuccess() }
    }

    private fun logDeleteSuccess() {
        Logger2.info("Deleted all disappeared items successfully")
    }

    private fun fetchLocalItems(): Single<List<Model>> {
        // An empty query block selects every local item
        return repository.queryAsList { }
    }

    private fun upsertRemoteItems(
        remoteItemList: List<Model>,
        localItemList: List<Model>
    ): Single<List<Model>> {
        // Up to 100 items are processed at once without delaying errors, so the emitted list
        // follows completion order rather than remote order.
        return Observable.fromIterable(remoteItemList)
            .flatMap ({ remoteItem ->
                val localItem = localItemList.find { localItem -> localItem.isSameItem(remoteItem) }

                when {
                    // A remote item with no local match is created, and onCreated receives the
                    // stored result.
                    localItem == null -> {
                        // 로컬에 없으므로 추가
                        repository.create { toBeCreatedRealmObject, inTransactionRealmInstance ->
                            val newLocalItem = localItemConverter(remoteItem)
                            toBeCreatedRealmObject.updateWithMappedObject(newLocalItem, inTransactionRealmInstance)
                        }
                            .doOnSuccess {
                                onCreated?.invoke(it)
                            }
                            .toObservable()
                    }
                    // An unchanged item is emitted as the existing local object, with no write and
                    // no callback.
                    localItem.hasSameSyncedContents(remoteItem) -> {
                        // 동일한 아이템이 이미 realm에 존재함
                        Observable.just(localItem)
                    }
                    else -> {
                        // The item is read back after the update, so onUpdated gets the stored
                        // version alongside the old local item.
                        repository.updateById(remoteItem.identity) { toBeUpdatedRealmObject, inTransactionRealmInstance ->
                            val newLocalItem = updateMerger(localItem, remoteItem)
                            toBeUpdatedRealmObject.updateWithMappedObject(newLocalItem, inTransactionRealmInstance)
                        }
                            .andThen(repository.getById(remoteItem.identity))
                            .doOnSuccess { updatedItem -> onUpdated?.invoke(localItem, updatedItem) }
                            .toObservable()
                    }
                }
            }, false, 100)
            .toList()
    }

}
