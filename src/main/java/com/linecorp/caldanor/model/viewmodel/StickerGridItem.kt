/*
 * Cells of a sticker grid: a real sticker, an add button, or an empty filler cell.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage

sealed class StickerGridItem {
    object AddSticker : StickerGridItem()
    object PlaceHolder : StickerGridItem()
    data class Sticker(val stickerImage: StickerImage) : StickerGridItem()
}
