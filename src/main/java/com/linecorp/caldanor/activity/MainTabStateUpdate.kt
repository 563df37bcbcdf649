/*
 * Sends the view model the MainPageTab at index pagerState.x() in declaration order; an index
 * outside entries throws IndexOutOfBoundsException.
 */
package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.MainPageTab

internal class MainTabStateUpdate(
    private val activity: MainPageActivity,
    private val pagerState: x1.c1_2
) {

    suspend operator fun invoke() {
        activity.mainPageViewModel.updateMainTabState(
            MainPageTab.entries[pagerState.x()],
        )
    }
}
