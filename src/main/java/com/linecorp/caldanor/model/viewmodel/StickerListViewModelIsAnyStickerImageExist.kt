/*
 * Reports whether at least one sticker has its image present; an empty list gives false.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.isImageExist

suspend fun isAnyStickerImageExist(stickers: List<StickerImage>): Boolean {
    return stickers.any { it.isImageExist() }
}
