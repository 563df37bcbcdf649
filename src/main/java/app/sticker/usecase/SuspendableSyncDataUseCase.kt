/*
 * Mirrors a remote list of items into the local Realm store through the DAO. The public sync call
 * fetches the remote and local lists concurrently on the IO dispatcher, deletes local items whose
 * identity is missing remotely, then reloads the local list and creates, updates or keeps each
 * remote item in parallel. Caller-supplied mappers shape each object before it is written, and
 * optional callbacks run after each create, update or delete. The returned list keeps the remote
 * list's order.
 */
package app.sticker.usecase

import logging.Logger2
import app.realm.dao.RealmDao
import app.realm.mapper.MappedObjectUpdater
import com.linecorp.caldanor.model.SyncMappedRealmObject
import io.realm.RealmObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * mapOnUpdate receives the current local item and the remote item, and by default keeps the remote
 * one; mapOnCreate by default writes the remote item unchanged.
 */
class SuspendableSyncDataUseCase<RO, Model>(
    private val dao: RealmDao<RO, Model>,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val getRemoteItemList: suspend () -> List<Model>,
    private val getLocalItemList: suspend () -> List<Model> = {
        dao.query {
            // do nothing by default
        }
    },
    private val mapOnCreate: (Model) -> Model = { it },
    private val mapOnUpdate: (Model, Model) -> Model = { _, after -> after },
    private val doOnSyncDataCreated: ((Model) -> Unit)? = null,
    private val doOnSyncDataUpdated: ((Model, Model) -> Unit)? = null,
    private val doOnSyncDataDeleted: ((Model) -> Unit)? = null
) where RO : RealmObject, RO : MappedObjectUpdater<Model>, Model : SyncMappedRealmObject<Model> {

    private suspend fun deleteObsoleteLocalItems(
        remoteItemList: List<Model>,
        localItemList: List<Model>
    ) {
        val remoteItemIdSet = remoteItemList.map { it.identity }
        // Example: remote identities 1 and 2 with local identities 1 and 3 leave only item 3 to
        // delete.
        val obsoleteItemList = localItemList.filterNot {
            it.identity in remoteItemIdSet
        }

        if (obsoleteItemList.isEmpty()) {
            return
        }

        Logger2.debug("Deleting disappeared. Items = $obsoleteItemList")

        obsoleteItemList.forEach {
            try {
                dao.deleteById(it.identity)
                doOnSyncDataDeleted?.invoke(it)
            } catch (e: Exception) {
                Logger2.error("Unable to delete disappeared item($it) while refreshing deco frame list. Error = $e")
                // Rethrowing stops the remaining deletions and aborts the whole sync, but items
                // deleted before the failure stay deleted.
                throw e
            }
        }

        Logger2.debug("Deleted all disappeared items successfully")
    }

    private suspend fun getSyncedItem(remoteItem: Model, localItemList: List<Model>): Model {
        // Matching uses isSameItem rather than identity equality, and a missing match leads to
        // creating the object from the remote item.
        val localItem = localItemList.find { localItem -> localItem.isSameItem(remoteItem) }

        if (localItem == null) {
            val createdLocalItem = dao.createObject { toBeCreatedRealmObject, inTransactionRealmInstance ->
                val mappedObject = mapOnCreate(remoteItem)
                toBeCreatedRealmObject.updateWithMappedObject(mappedObject, inTransactionRealmInstance)
            }
            doOnSyncDataCreated?.invoke(createdLocalItem)
            return createdLocalItem
        }

        // Unchanged contents skip both the database write and the update callback.
        if (localItem.hasSameSyncedContents(remoteItem)) {
            return localItem
        }

        dao.update(remoteItem.identity) { toBeUpdatedRealmObject, inTransactionRealmInstance ->
            val mappedObject = mapOnUpdate(localItem, remoteItem)
            toBeUpdatedRealmObject.updateWithMappedObject(mappedObject, inTransactionRealmInstance)
        }

        // The item is read back after the update so that the callback and the result show the
        // stored state, including any changes made by mapOnUpdate.
        val updatedLocalItem = dao.findById(remoteItem.identity)
        doOnSyncDataUpdated?.invoke(localItem, updatedLocalItem)
        return updatedLocalItem
    }

    private suspend fun getSyncedItemList(
        remoteItemList: List<Model>,
        localItemList: List<Model>
    ): List<Model> {
        // Limits the number of items synced at the same time
        val semaphore = Semaphore(100)
        return withContext(ioDispatcher) {
            remoteItemList.map { remoteItem ->
                async {
                    // Acquiring inside each async block lets at most 100 getSyncedItem calls run
                    // at once, and the finally block releases the permit even when syncing fails,
                    // while awaitAll rethrows the first failure.
                    semaphore.acquire()
                    try {
                        getSyncedItem(remoteItem, localItemList)
                    } finally {
                        semaphore.release()
                    }
                }
            }.awaitAll()
        }
    }

    suspend fun syncDataFromServer(): List<Model> {
        return withContext(ioDispatcher) {
            val remoteItemList = async { getRemoteItemList() }
            val localItemList = async { getLocalItemList() }

            // Both lists are fully loaded before deletion, so the comparison never sees a partial
            // list.
            val remoteItemListResult = remoteItemList.await()
            val localItemListResult = localItemList.await()

            deleteObsoleteLocalItems(remoteItemListResult, localItemListResult)
            // Local items are loaded again so that deleted ones are left out
            getSyncedItemList(remoteItemListResult, getLocalItemList())
        }
    }
}
