package caldanor.decosticker.model

import com.linecorp.caldanor.model.DecoSticker
import com.linecorp.caldanor.model.StickerImage

/**
 * A sticker the editor's sticker sheet offers: a downloaded deco sticker, one of the folder's own
 * stickers, or a recently used one of either.
 */
sealed interface EditorStickerViewData {
    val id: String

    data class Deco(val sticker: DecoSticker) : EditorStickerViewData {
        override val id: String get() = "deco-${sticker.id}"
    }

    data class User(val image: StickerImage) : EditorStickerViewData {
        override val id: String get() = "user-${image.id}"
    }

    data class Recent(val sticker: EditorStickerViewData) : EditorStickerViewData {
        override val id: String get() = sticker.id
    }
}
