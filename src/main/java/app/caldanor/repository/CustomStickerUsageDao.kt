/*
 * Declares the data access contract for custom sticker usage records, plus a factory that backs it
 * with a Realm instance and the dispatcher each call runs on. Unless other arguments are given,
 * recent usages come back sorted by recentlyUsedAt in descending order, newest first, with no cap
 * on the count.
 */
package app.caldanor.repository

import androidx.annotation.WorkerThread
import com.linecorp.caldanor.model.CustomStickerUsage
import io.realm.Realm
import io.realm.Sort
import kotlinx.coroutines.CoroutineDispatcher

interface CustomStickerUsageDao {
    @WorkerThread
    suspend fun deleteDecoStickerUsages(excludedDecoStickerIds: List<String>)

    @WorkerThread
    suspend fun getUsage(stickerId: String): CustomStickerUsage?

    @WorkerThread
    suspend fun getRecentUsages(
        lanviLioId: Long,
        sortFieldName: String = "recentlyUsedAt",
        sortOrder: Sort = Sort.DESCENDING,
        limit: Long? = null
    ): List<CustomStickerUsage>

    @WorkerThread
    suspend fun updateRecentlyUsedAt(stickerId: String, timestamp: Long)

    @WorkerThread
    suspend fun createUsage(
        stickerId: String,
        stickerType: CustomStickerUsage.CustomStickerType,
        stickerImageId: Long
    ): CustomStickerUsage
}

internal fun createCustomStickerUsageDao(
    realm: Realm,
    realmDispatcher: CoroutineDispatcher
): CustomStickerUsageDao =
    CustomStickerUsageDaoImpl(realm, realmDispatcher)
