/*
 * Turns a sticker list into grid cells, adding an add button while below the per-type limit and
 * padding the last eight-wide row with placeholders.
 */
@file:JvmName("StickerGridItemKt")

package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

fun List<StickerImage>.asStickerGridItems(stickerType: StickerType): PersistentList<StickerGridItem> {
    val items = map<StickerImage, StickerGridItem> { StickerGridItem.Sticker(it) }.toMutableList()
    val maxStickerCount = if (stickerType == StickerType.ANIMATION) 16 else 40
    if (size < maxStickerCount) {
        // 最大管理数未満の場合、追加ボタンを挟み込む
        items.add(StickerGridItem.AddSticker)
        // 最終行が2件以上、または1行未満の場合は行末まで PlaceHolder で埋める
        val mod = items.size % 8
        // For example, 10 stickers give 11 items with mod 3, and five placeholders bring the total
        // to 16. 8 stickers give 9 items with mod 1, so no padding is added. 3 stickers give 4
        // items, and four placeholders are added.
        if (mod > 1 || items.size < 8) {
            items.addAll(List(8 - mod) { StickerGridItem.PlaceHolder })
        }
    }
    return items.toPersistentList()
}
