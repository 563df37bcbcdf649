package app.project.store

import app.project.ProjectBaseResult
import com.linecorp.caldanor.model.StickerImage

/**
 * Converts a StickerImage to a ProjectBaseResult.
 */
interface StickerImageConverter {
    /**
     * Suspends, so callers must convert from within a coroutine.
     */
    suspend fun convertStickerImage(stickerImage: StickerImage): ProjectBaseResult
}
