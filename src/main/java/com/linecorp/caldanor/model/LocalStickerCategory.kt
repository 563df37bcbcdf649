/*
 * Fixed local sticker categories, each with the id that StickerConfigKt compares against.
 */
package com.linecorp.caldanor.model

enum class LocalStickerCategory(val categoryId: String) {

    LCS_STICKER("lcsSticker"),
    RECENT_STICKER("recentSticker")

}
