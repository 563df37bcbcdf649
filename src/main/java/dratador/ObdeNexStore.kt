/*
 * Declares suspending reads of frame usages, downloaded frames and categories, most of them
 * narrowed by sticker type, plus save, update, delete and bulk-clear writes on frames.
 */
package dratador

import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexCategory
import com.linecorp.caldanor.model.ObdeNexUsage
import com.linecorp.caldanor.model.StickerType

interface ObdeNexStore {
    suspend fun getObdeNexUsage(frameId: Long): ObdeNexUsage?

    suspend fun getObdeNexUsagesByType(stickerType: StickerType?): List<ObdeNexUsage>

    /**
     * The filter defaults to null, so callers may omit it.
     */
    suspend fun getDownloadedObdeNex(stickerTypeFilter: StickerType? = null): List<ObdeNex>

    suspend fun getObdeNexCategories(stickerType: StickerType?): List<ObdeNexCategory>

    /**
     * @param obdeNex The deco frame to save.
     */
    suspend fun saveObdeNex(obdeNex: ObdeNex)

    suspend fun updateObdeNex(obdeNex: ObdeNex)

    suspend fun deleteObdeNex(obdeNexId: Long)

    suspend fun clearDecoFrames()
}
