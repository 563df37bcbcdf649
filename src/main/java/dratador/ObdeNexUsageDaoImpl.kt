package dratador

import com.linecorp.caldanor.model.ObdeNexUsage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.realm.`object`.ObdeNexObject
import com.linecorp.caldanor.realm.`object`.ObdeNexUsageObject
import io.realm.Case
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import realm.extension.createWithNextId

/**
 * Implementation of the ObdeNexUsageDao interface using Realm database.
 * 
 * This class handles operations related to deco frame usage data storage and retrieval,
 * including creating and updating usage records with associated metadata.
 */
class ObdeNexUsageDaoImpl(
    private val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher
) : ObdeNexUsageDao {

    /**
     * Finds a ObdeNexUsage by its frame ID.
     * 
     * @param frameId The ID of the frame.
     * @return The found ObdeNexUsage object or null if not found.
     */
    override suspend fun get(frameId: Long): ObdeNexUsage? =
        withContext(realmDispatcher) {
            // Returns only the first usage row with this frameId, or null when none exists.
            realm.where(ObdeNexUsageObject::class.java)
                .equalTo("frameId", frameId)
                .findFirst()
                ?.toMappedObject()
        }

    /**
     * Retrieves a list of ObdeNexUsage objects from the Realm database.
     * 
     * This method fetches deco frame usages that have an associated deco frame object.
     * 
     * @param stickerTypeFilter The sticker type to filter by, or null for no filter.
     * @param sortOrder The order in which to sort the results (ascending or descending).
     * @param limit The maximum number of results to return, or null for no limit.
     * @return A list of ObdeNexUsage objects.
     */
    override suspend fun getObdeNexUsages(
        stickerTypeFilter: StickerType?,
        sortOrder: Sort,
        limit: Long?
    ): List<ObdeNexUsage> = withContext(realmDispatcher) {
        // The transaction lambda cannot return a value, so the result is captured here. Rows are
        // mapped inside the transaction so no managed Realm object is used after it ends.
        var obdeNexUsages: List<ObdeNexUsage>? = null
        // The group keeps both conditions ANDed. Usages whose obdeNexObject link is null are
        // always excluded. The type filter is a case-insensitive substring match on the linked
        // frame's stickerTypes.
        realm.executeTransactionAwait { transactionRealm ->
            val query = transactionRealm.where(ObdeNexUsageObject::class.java)
                .sort("recentlyUsedAt", sortOrder)
                .beginGroup()
                .isNotNull("obdeNexObject")

            // Apply sticker type filtering if a specific type is requested
            stickerTypeFilter?.name?.let { typeName ->
                query.contains(STICKER_TYPES_FIELD_PATH, typeName, Case.INSENSITIVE)
            }

            // A null limit leaves the query unbounded.
            query.endGroup()

            // Apply limit if specified
            val results = limit?.let { query.limit(it) } ?: query

            obdeNexUsages = results.findAll().map { it.toMappedObject() }
        }
        // This holds only if the lambda ran. An exception thrown inside the transaction propagates
        // before reaching this line.
        requireNotNull(obdeNexUsages)
    }

    /**
     * Deletes deco frame usages by their frame IDs.
     * 
     * @param frameIds The list of frame IDs to delete.
     */
    override suspend fun delete(frameIds: List<Long>) {
        withContext(realmDispatcher) {
            // An empty list returns without opening a write transaction.
            if (frameIds.isEmpty()) {
                // Do nothing if the list is empty
            } else {
                realm.executeTransactionAwait {
                    deleteUsagesInRealm(frameIds, it)
                }
            }
        }
    }

    /**
     * Updates the recently used timestamp for a deco frame usage.
     * 
     * @param frameId The ID of the frame to update.
     * @param timestamp The new timestamp to set.
     * @return The updated ObdeNexUsage object or null if not found.
     */
    override suspend fun updateRecentlyUsedAt(
        frameId: Long,
        timestamp: Long
    ): ObdeNexUsage? = withContext(realmDispatcher) {
        var updatedUsage: ObdeNexUsage? = null
        realm.executeTransactionAwait { transactionRealm ->
            val obdeNexUsage = transactionRealm.where(ObdeNexUsageObject::class.java)
                .equalTo("frameId", frameId)
                .findFirst()

            // The timestamp is written inside the write transaction. When no usage has this
            // frameId, nothing is created and null is returned.
            updatedUsage = obdeNexUsage?.apply {
                recentlyUsedAt = timestamp
            }?.toMappedObject()
        }
        updatedUsage
    }

    /**
     * Deletes all deco frame usage data.
     */
    override suspend fun deleteAll() {
        withContext(realmDispatcher) {
            realm.executeTransactionAwait {
                // Removes every usage row; the deco frame objects themselves are left in place.
                it.delete(ObdeNexUsageObject::class.java)
            }
        }
    }

    /**
     * Creates a new deco frame usage record.
     * 
     * @param frameId The ID of the frame used.
     * @param timestamp The timestamp when the frame was used. If not provided, uses current time.
     * @return The created ObdeNexUsage object or null if no deco frame with the given ID exists.
     */
    override suspend fun create(
        frameId: Long,
        timestamp: Long
    ): ObdeNexUsage? = withContext(realmDispatcher) {
        var createdUsage: ObdeNexUsage? = null
        realm.executeTransactionAwait {
            // Null when no ObdeNexObject has apiId equal to frameId, and nothing is written
            // then. No existing usage for frameId is looked up first, so each call adds a row.
            createdUsage = createUsageObject(
                realm = it,
                recentlyUsedAt = timestamp,
                frameId = frameId
            )?.toMappedObject()
        }
        createdUsage
    }

    /**
     * Creates a new usage object associated with the specified frame.
     * 
     * @param realm The Realm instance to use for database operations.
     * @param recentlyUsedAt The timestamp when the frame was used.
     * @param frameId The ID of the frame used.
     * @return The created ObdeNexUsageObject or null if no associated frame object exists.
     */
    private fun createUsageObject(
        realm: Realm,
        recentlyUsedAt: Long,
        frameId: Long
    ): ObdeNexUsageObject? {
        // Find the associated deco frame object
        val obdeNexObject = realm.where(ObdeNexObject::class.java)
            .equalTo("apiId", frameId)
            .findFirst()
            ?: return null

        // Create a new usage object linked to the frame
        return realm.createWithNextId(ObdeNexUsageObject::class.java).apply {
            this.recentlyUsedAt = recentlyUsedAt
            // frameId is stored next to the link because get, updateRecentlyUsedAt and delete
            // query by frameId. Type filtering goes through the link instead.
            this.frameId = obdeNexObject.apiId
            this.obdeNexObject = obdeNexObject
        }
    }

    /**
     * Deletes the usages with the given frame IDs from the Realm database.
     * 
     * @param frameIds The list of frame IDs to delete.
     * @param realm The Realm instance to use for database operations.
     */
    private fun deleteUsagesInRealm(
        frameIds: List<Long>,
        realm: Realm
    ) {
        // Matches any listed frameId; ids without a usage row are ignored.
        realm.where(ObdeNexUsageObject::class.java)
            .`in`("frameId", frameIds.toTypedArray())
            .findAll()
            .deleteAllFromRealm()
    }

    /**
     * The path follows the obdeNexObject link, so the filter reads the frame's types, not the
     * usage's.
     */
    companion object {
        // Field path for querying sticker types
        private val STICKER_TYPES_FIELD_PATH = "obdeNexObject.stickerTypes"
    }
}
