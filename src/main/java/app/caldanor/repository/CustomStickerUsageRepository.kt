/*
 * Declares the repository used to record sticker use and to list recent usages for a group, plus a
 * factory that builds it on top of a usage DAO. LCS usages carry a sticker image id, while deco
 * usages carry none.
 */
package app.caldanor.repository

import androidx.annotation.WorkerThread
import com.linecorp.caldanor.model.CustomStickerUsage

interface CustomStickerUsageRepository {
    @WorkerThread
    suspend fun deleteDecoStickerUsages(excludedDecoStickerIds: List<String>)

    @WorkerThread
    suspend fun createOrUpdateLcsStickerUsage(stickerId: String, stickerImageId: Long)

    @WorkerThread
    suspend fun createOrUpdateDecoStickerUsage(stickerId: String)

    @WorkerThread
    suspend fun getStickerUsages(lanviLioId: Long, limit: Long?): List<CustomStickerUsage>
}

internal fun createCustomStickerUsageRepository(
    customStickerUsageDao: CustomStickerUsageDao
): CustomStickerUsageRepository =
    CustomStickerUsageRepositoryImpl(customStickerUsageDao)
