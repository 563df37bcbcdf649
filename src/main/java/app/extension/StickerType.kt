/*
 * Derives sticker behavior and analytics render type from the sticker type.
 */
package app.extension

import analytics2.StickerType2
import com.linecorp.caldanor.model.StickerType

fun StickerType.shouldShowCampaignFrame(): Boolean = when (this) {
    // Only static stickers show the campaign frame.
    StickerType.STATIC -> true
    StickerType.ANIMATION -> false
}

fun StickerType.toRenderType(): StickerType2 = when (this) {
    StickerType.STATIC -> StickerType2.STATIC
    // ANIMATION maps to the analytics ANIMATED value.
    StickerType.ANIMATION -> StickerType2.ANIMATED
}
