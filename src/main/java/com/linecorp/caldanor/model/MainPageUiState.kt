/*
 * Immutable main-page state; the defaults give the CREATE tab, the DRAFTS sub-tab, no notification
 * and PopupType.None.
 */
package com.linecorp.caldanor.model

data class MainPageUiState(
    val hasNotification: Boolean = false,
    val selectedMainTab: MainPageTab = MainPageTab.CREATE,
    val selectedSubTab: MyStickersSubTab = MyStickersSubTab.DRAFTS,
    val currentPopupType: PopupType = PopupType.None,
)
