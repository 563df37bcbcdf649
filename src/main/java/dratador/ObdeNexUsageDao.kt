package dratador

import com.linecorp.caldanor.model.ObdeNexUsage
import com.linecorp.caldanor.model.StickerType
import io.realm.Sort

/**
 * Data Access Object (DAO) interface for managing deco frame usages in the database.
 * 
 * This interface defines operations for creating and updating deco frame usage information.
 * It provides a contract for how deco frame usage data should be stored and managed.
 */
interface ObdeNexUsageDao {

    /**
     * Finds a ObdeNexUsage by its frame ID.
     * 
     * @param frameId The ID of the frame.
     * @return The found ObdeNexUsage object or null if not found.
     */
    suspend fun get(frameId: Long): ObdeNexUsage?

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
    suspend fun getObdeNexUsages(
        stickerTypeFilter: StickerType? = null,
        sortOrder: Sort = Sort.DESCENDING,
        limit: Long? = null
    ): List<ObdeNexUsage>

    /**
     * Deletes deco frame usages by their frame IDs.
     * 
     * @param frameIds The list of frame IDs to delete.
     */
    suspend fun delete(frameIds: List<Long>)

    /**
     * Updates the recently used timestamp for a deco frame usage.
     * 
     * @param frameId The ID of the frame to update.
     * @param timestamp The new timestamp to set.
     * @return The updated ObdeNexUsage object or null if not found.
     */
    suspend fun updateRecentlyUsedAt(
        frameId: Long,
        timestamp: Long
    ): ObdeNexUsage?

    /**
     * Deletes all deco frame usage data.
     */
    suspend fun deleteAll()

    /**
     * Creates a new deco frame usage record.
     * 
     * @param frameId The ID of the frame used.
     * @param timestamp The timestamp when the frame was used. If not provided, uses current time.
     * @return The created ObdeNexUsage object or null if no deco frame with the given ID exists.
     */
    suspend fun create(
        frameId: Long,
        timestamp: Long = System.currentTimeMillis()
    ): ObdeNexUsage?
}
