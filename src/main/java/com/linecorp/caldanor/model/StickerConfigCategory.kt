/*
 * Names the three sticker config categories, each with a constant string id.
 */
package com.linecorp.caldanor.model

enum class StickerConfigCategory(val categoryId: String) {
    DECO_STICKER("decoSticker"),
    LCS_STICKER("lcsSticker"),
    RECENT_STICKER("recentSticker")
}
