/*
 * Animates the tab pager to the tab's pageIndex; callers must pass only a SwitchTab effect, or the
 * cast fails.
 */
package com.linecorp.usersticker.activity

import com.linecorp.usersticker.model.viewmodel.MainPageViewModel
import tabpager.TabPagerState

internal suspend inline fun switchTab(
    tabState: TabPagerState,
    effect: MainPageViewModel.Effect,
) {
    val index = (effect as MainPageViewModel.Effect.SwitchTab).tab.pageIndex
    tabState.animateScrollToPage(index)
}
