/*
 * Lists the two sub-tabs of the my stickers tab; MainPageUiState starts on DRAFTS.
 */
package com.linecorp.caldanor.model

enum class MyStickersSubTab {
    DRAFTS,
    SUBMITTED,
}
