/*
 * Implements usage storage on Realm. Each method first switches to realmDispatcher before touching
 * the Realm. Realm instances are bound to the thread that opened them, so the given Realm must
 * belong to that dispatcher. Every write, and the recent-usage read, runs inside
 * executeTransactionAwait. Records are turned into model objects with toMappedObject inside the
 * block, so no live Realm object leaves it.
 */
package app.caldanor.repository

import com.linecorp.caldanor.model.CustomStickerUsage
import com.linecorp.caldanor.realm.`object`.CustomStickerUsageObject
import com.linecorp.caldanor.realm.`object`.StickerImageObject
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import realm.extension.createWithNextId

internal class CustomStickerUsageDaoImpl(
    private val realm: Realm,
    private val realmDispatcher: CoroutineDispatcher
) : CustomStickerUsageDao {

    override suspend fun deleteDecoStickerUsages(excludedDecoStickerIds: List<String>) {
        withContext(realmDispatcher) {
            // Removes only deco sticker records whose stickerId is not listed, and leaves LCS
            // records untouched. For example, with excluded ids a and b and deco records a and c,
            // only c is deleted.
            realm.executeTransactionAwait { transactionRealm ->
                transactionRealm.where(CustomStickerUsageObject::class.java)
                    .equalTo("customStickerType", CustomStickerUsage.CustomStickerType.DecoSticker.typeId)
                    .beginGroup()
                    .not()
                    .`in`("stickerId", excludedDecoStickerIds.toTypedArray())
                    .endGroup()
                    .findAll()
                    .deleteAllFromRealm()
            }
        }
    }

    /**
     * Reads outside a transaction. It returns null when no record has this stickerId, and returns
     * only the first match if several share it.
     */
    override suspend fun getUsage(stickerId: String): CustomStickerUsage? =
        withContext(realmDispatcher) {
            realm.where(CustomStickerUsageObject::class.java)
                .equalTo("stickerId", stickerId)
                .findFirst()
                ?.toMappedObject()
        }

    override suspend fun getRecentUsages(
        lanviLioId: Long,
        sortFieldName: String,
        sortOrder: Sort,
        limit: Long?
    ): List<CustomStickerUsage> =
        withContext(realmDispatcher) {
            // The transaction lambda returns nothing, so the result is captured here;
            // requireNotNull below fails only if the assignment never ran.
            var usages: List<CustomStickerUsage>? = null
            realm.executeTransactionAwait { transactionRealm ->
                // Usages with a sticker image in the given group, or any deco sticker usage.
                val query = transactionRealm.where(CustomStickerUsageObject::class.java)
                // Matches (has a sticker image AND that image's group equals lanviLioId) OR is
                // a deco sticker. Deco usages are returned for every group.
                query.beginGroup()
                query.isNotNull("stickerImageObject")
                query.equalTo(CustomStickerUsageObject.getStickerImageGroupIdField(), lanviLioId)
                query.endGroup()
                // The explicit groups make the OR join the two whole conditions. For lanviLioId 5,
                // an LCS record whose image is in group 5 is included, one in group 7 is not, and
                // a deco record without an image is always included.
                query.or()
                query.beginGroup()
                query.equalTo("customStickerType", CustomStickerUsage.CustomStickerType.DecoSticker.typeId)
                query.endGroup()
                // Sorting is applied before the limit, so with the defaults and a limit of 10 the
                // ten most recently used records are kept.
                query.sort(sortFieldName, sortOrder)
                if (limit != null) {
                    query.limit(limit)
                }
                // Results are live objects tied to the transaction Realm, so they are mapped here
                // while it is still open.
                usages = query.findAll().map {
                    it.toMappedObject()
                }
            }
            requireNotNull(usages)
        }

    override suspend fun updateRecentlyUsedAt(stickerId: String, timestamp: Long) {
        withContext(realmDispatcher) {
            // If no record has this stickerId, nothing is changed and no error is raised. Only the
            // first matching record gets the new timestamp.
            realm.executeTransactionAwait { transactionRealm ->
                transactionRealm.where(CustomStickerUsageObject::class.java)
                    .equalTo("stickerId", stickerId)
                    .findFirst()
                    ?.recentlyUsedAt = timestamp
            }
        }
    }

    override suspend fun createUsage(
        stickerId: String,
        stickerType: CustomStickerUsage.CustomStickerType,
        stickerImageId: Long
    ): CustomStickerUsage =
        withContext(realmDispatcher) {
            var usage: CustomStickerUsage? = null
            realm.executeTransactionAwait { transactionRealm ->
                val usageObject = transactionRealm.createWithNextId(CustomStickerUsageObject::class.java)
                usageObject.stickerId = stickerId
                // Stamping creation time means a new record sorts as the most recent under the
                // default order.
                usageObject.recentlyUsedAt = System.currentTimeMillis()
                usageObject.customStickerType = stickerType.typeId
                // -1 means the usage has no sticker image.
                if (stickerImageId != -1L) {
                    // If no sticker image has this id, findFirst yields null and the link stays
                    // empty. The record then never matches the group branch of getRecentUsages.
                    usageObject.stickerImageObject = usageObject.realm
                        .where(StickerImageObject::class.java)
                        .equalTo("id", stickerImageId)
                        .findFirst()
                }
                // Mapped inside the transaction, because usageObject is only valid while it is
                // open.
                usage = usageObject.toMappedObject()
            }
            requireNotNull(usage)
        }
}
