/*
 * Sends the view model the MyStickersSubTab at index pagerState.x() in declaration order; an index
 * outside entries throws IndexOutOfBoundsException.
 */
package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.MyStickersSubTab

internal class SubTabStateUpdate(
    private val activity: MainPageActivity,
    private val pagerState: x1.c1_2
) {

    suspend operator fun invoke() {
        activity.mainPageViewModel.updateSubTabState(
            MyStickersSubTab.entries[pagerState.x()]
        )
    }
}
