/*
 * Tells apart PESDK category items of the LCS and recent local categories by comparing n() with
 * the LocalStickerCategory ids.
 */
@file:JvmName("StickerConfigKt")

package com.linecorp.caldanor.model

import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem

fun StickerCategoryItem.isLcsSticker(): Boolean =
    (n() == LocalStickerCategory.LCS_STICKER.categoryId)

fun StickerCategoryItem.isRecentSticker(): Boolean =
    (n() == LocalStickerCategory.RECENT_STICKER.categoryId)
