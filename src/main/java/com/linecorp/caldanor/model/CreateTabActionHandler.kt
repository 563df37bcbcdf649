/*
 * Callbacks that a create tab's UI sends to its host for banner, package, reload and AI actions.
 */
package com.linecorp.caldanor.model

import ralledor.ObdeNexPackageUiModel

interface CreateTabActionHandler {

    fun onBannerItemClick(item: BannerItem)

    fun onObdeNexPackageItemClick(item: ObdeNexPackageUiModel)

    fun onReloadObdeNexPackages()

    fun onCreateFromAiClick()
}
