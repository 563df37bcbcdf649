/*
 * Implements the repository as a thin layer over the DAO. Recording a use either refreshes an
 * existing record's timestamp or creates a new record, and deco usages are stored with -1 as their
 * image id. Loading usages turns any failure other than cancellation into an empty list.
 */
package app.caldanor.repository

import com.linecorp.caldanor.model.CustomStickerUsage
import com.linecorp.caldanor.model.CustomStickerUsage.CustomStickerType
import logging.Logger2 as Logger
import kotlin.coroutines.cancellation.CancellationException

internal class CustomStickerUsageRepositoryImpl(
    private val customStickerUsageDao: CustomStickerUsageDao
) : CustomStickerUsageRepository {

    override suspend fun deleteDecoStickerUsages(excludedDecoStickerIds: List<String>) {
        customStickerUsageDao.deleteDecoStickerUsages(excludedDecoStickerIds)
    }

    override suspend fun createOrUpdateLcsStickerUsage(stickerId: String, stickerImageId: Long) {
        createOrUpdateStickerUsage(stickerId, CustomStickerType.LcsSticker, stickerImageId)
    }

    override suspend fun createOrUpdateDecoStickerUsage(stickerId: String) {
        createOrUpdateStickerUsage(
            stickerId = stickerId,
            stickerType = CustomStickerType.DecoSticker,
            stickerImageId = -1L
        )
    }

    private suspend fun createOrUpdateStickerUsage(
        stickerId: String,
        stickerType: CustomStickerType,
        stickerImageId: Long
    ) {
        // updateRecentlyUsedAt returns Unit, not null, so the elvis branch runs only when getUsage
        // finds nothing. For an existing record, the type and image id passed in are ignored and
        // only the time changes.
        customStickerUsageDao.getUsage(stickerId)?.let {
            customStickerUsageDao.updateRecentlyUsedAt(stickerId, System.currentTimeMillis())
        } ?: customStickerUsageDao.createUsage(stickerId, stickerType, stickerImageId)
    }

    override suspend fun getStickerUsages(lanviLioId: Long, limit: Long?): List<CustomStickerUsage> =
        try {
            // Relies on the DAO's default sort: recentlyUsedAt, descending.
            customStickerUsageDao.getRecentUsages(lanviLioId, limit = limit)
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of
            // becoming an empty list.
            throw cancellation
        } catch (throwable: Throwable) {
            // Any other failure is logged and reported as an empty list, so callers never see an error.
            Logger.error(throwable, "Failed to load user's sticker usage")
            emptyList()
        }
}
