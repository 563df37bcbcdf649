/*
 * Moves the sub pager to the subTab's enum ordinal, so enum order must match page order; animation
 * follows enableAnimation.
 */
package com.linecorp.usersticker.activity

import com.linecorp.usersticker.model.viewmodel.MainPageViewModel
import pager.PagerScrollState

internal suspend inline fun switchSubTab(
    effect: MainPageViewModel.Effect.SwitchSubTab,
    pager: PagerScrollState,
) {
    val index = effect.subTab.ordinal
    if (effect.enableAnimation) pager.animateScrollToPage(index)
    else pager.scrollToPage(index)
}
