/*
 * Turns one MainPageViewModel effect into a pager move, launching it in the given scope so this
 * call returns at once while the scroll suspends separately.
 */
package com.linecorp.usersticker.activity

import com.linecorp.usersticker.model.viewmodel.MainPageViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pager.PagerScrollState
import tabpager.TabPagerState

internal inline fun MainPageActivity.handleMainPageEffect(
    scope: CoroutineScope,
    tabState: TabPagerState,
    mainPager: PagerScrollState,
    subPager: PagerScrollState,
    effect: MainPageViewModel.Effect,
) {
    // SwitchTab drives tabState, SwitchMainTab the main pager and SwitchSubTab the sub pager.
    when (effect) {
        is MainPageViewModel.Effect.SwitchTab ->
            scope.launch { switchTab(tabState, effect) }
        is MainPageViewModel.Effect.SwitchMainTab ->
            scope.launch { switchMainTab(effect, mainPager) }
        is MainPageViewModel.Effect.SwitchSubTab ->
            scope.launch { switchSubTab(effect, subPager) }
    }
}
