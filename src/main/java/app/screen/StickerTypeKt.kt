/*
 * Converts the app's sticker type to the analytics sticker type through a private, exhaustive
 * mapping.
 */
package app.screen

import analytics2.StickerType2
import com.linecorp.caldanor.model.StickerType

private fun mapStickerType(type: StickerType): 
        StickerType2 = when(type) {
    StickerType.STATIC -> StickerType2.STATIC
    // ANIMATION becomes ANIMATED. A new StickerType constant fails compilation here until it is
    // mapped.
    StickerType.ANIMATION -> StickerType2.ANIMATED
}

fun toApiStickerType(type: StickerType) = mapStickerType(type)
