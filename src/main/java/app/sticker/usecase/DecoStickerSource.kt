package app.sticker.usecase

import com.linecorp.caldanor.model.DecoSticker
import com.linecorp.caldanor.model.DecoStickerCategory
import com.linecorp.caldanor.model.StickerType

/**
 * Supplies deco stickers of one StickerType, grouped by their category.
 */
interface DecoStickerSource {
    /**
     * Returns the map of DecoStickerCategory and DecoSticker list.
     *
     * @param type [StickerType] to specify which type of deco stickers it should
     * retrieve.
     * @return the map of DecoStickerCategory and DecoSticker list.
     */
    suspend fun getDecoStickersByCategory(
        type: StickerType?,
    ): Map<DecoStickerCategory, List<DecoSticker>>
}
