package app.caldanor.repository

import androidx.annotation.WorkerThread
import com.linecorp.caldanor.model.DecoSticker
import com.linecorp.caldanor.model.DecoStickerCategory

/**
 * Every method suspends and is marked for worker threads, so call these off the main thread.
 */
interface DecoStickerRepository {
    /**
     * @param category The deco sticker category.
     * @return The deco stickers list belong to the category.
     */
    @WorkerThread
    suspend fun getDecoStickers(category: DecoStickerCategory): List<DecoSticker>

    @WorkerThread
    suspend fun syncDecoStickers()

    /**
     * @return All deco sticker categories.
     */
    @WorkerThread
    suspend fun getDecoStickerCategories(): List<DecoStickerCategory>
}
