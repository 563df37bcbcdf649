/*
 * Scrolls the main pager to the tab's enum ordinal, so enum order must match page order; animation
 * follows enableAnimation.
 */
package com.linecorp.usersticker.activity

import com.linecorp.usersticker.model.viewmodel.MainPageViewModel
import pager.PagerScrollState

internal suspend inline fun switchMainTab(
    effect: MainPageViewModel.Effect.SwitchMainTab,
    pager: PagerScrollState,
) {
    val index = effect.tab.ordinal
    if (effect.enableAnimation) pager.animateScrollToPage(index)
    else pager.scrollToPage(index)
}
