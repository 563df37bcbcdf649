/*
 * Holds the preview items for a section and derives visibility from them, so showing the section
 * needs no separately synced flag.
 */
package com.linecorp.caldanor.model

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

/**
 * 継続編集セクションのUI状態を管理するモデル
 *
 * @property previewItems プレビューとして表示するアイテムのリスト
 */
data class LanriTroSectionUiState(
    val previewItems: PersistentList<LanviLioUiModel> = persistentListOf(),
) {
    /** セクションを表示すべきかどうか */
    val isVisible: Boolean get() = previewItems.isNotEmpty()

    companion object {
        /** 継続編集セクションに表示する最大アイテム数 */
        const val MAX_PREVIEW_COUNT = 10
    }
}
