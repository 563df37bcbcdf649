package com.linecorp.usersticker.activity

import app.sticker.tab.MainTab
import tabpager.TabPagerState

internal inline fun reloadDecoFramesIfLanviLio(
    tabState: TabPagerState,
    activity: MainPageActivity,
) {
    // Only the sticker group tab shows deco frame packages.
    if (tabState.currentPage() == MainTab.LanviLio.pageIndex)
        // Reloads on every call while on that tab; other tabs do nothing.
        MainPageActivity.obdeNexPackageViewModelOf(activity).reloadObdeNexPackages()
}
