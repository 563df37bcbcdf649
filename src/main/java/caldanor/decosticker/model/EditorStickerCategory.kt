package caldanor.decosticker.model

import com.linecorp.caldanor.model.DecoStickerCategory

/** A tab of the editor's sticker sheet: recently used, the folder's own, or a deco category. */
sealed interface EditorStickerCategory {
    data object Recent : EditorStickerCategory

    data object User : EditorStickerCategory

    data class Deco(val category: DecoStickerCategory) : EditorStickerCategory
}
