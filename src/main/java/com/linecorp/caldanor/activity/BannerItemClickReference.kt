/*
 * Adapts MainPageActivity.onBannerItemClicked into a (BannerItem) -> Unit callback; invoke and
 * handleBannerItemClick both forward the item unchanged.
 */
package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.BannerItem

internal class BannerItemClickReference(
    private val receiver: MainPageActivity
) : (BannerItem) -> Unit {

    override fun invoke(p0: BannerItem) = handleBannerItemClick(p0)

    fun handleBannerItemClick(p0: BannerItem): Unit = receiver.onBannerItemClicked(p0)
}
