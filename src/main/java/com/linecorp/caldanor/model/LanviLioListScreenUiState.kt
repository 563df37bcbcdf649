package com.linecorp.caldanor.model

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

/**
 * What the Create tab's folder list shows: the sticker folders (drafts) and the banners above
 * them, which the banner pager turns every bannerAutoScrollIntervalTimeMillis.
 */
data class LanviLioListScreenUiState(
    val stickerGroups: PersistentList<LanviLioUiModel> = persistentListOf(),
    val banners: PersistentList<BannerItem> = persistentListOf(),
    val bannerAutoScrollIntervalTimeMillis: Long = DEFAULT_BANNER_AUTO_SCROLL_INTERVAL_MILLIS,
) {
    companion object {
        const val DEFAULT_BANNER_AUTO_SCROLL_INTERVAL_MILLIS = 5000L
    }
}
