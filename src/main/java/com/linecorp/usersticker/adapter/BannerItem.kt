/*
 * Models the banners a pager can show. A built-in banner takes its image and link from resource
 * ids, and an event banner carries its bitmap and link directly.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import android.graphics.Bitmap
import com.linecorp.usersticker.resource.BannerImageRes
import com.linecorp.usersticker.resource.BannerStringRes

sealed class BannerItem {

    sealed class BuiltInBannerItem(val imageResId: Int, val linkStringResId: Int) : BannerItem() {
        /**
         * The link is looked up from the given context on each call, so it follows that context's
         * resources.
         */
        fun getLink(context: Context): String {
            return context.getString(linkStringResId)
        }

        class Banner1 : BuiltInBannerItem(
            imageResId = BannerImageRes.banner1,
            linkStringResId = BannerStringRes.banner1Link
        )
    }

    class LanEventBannerItem(val imageBitmap: Bitmap, val link: String) : BannerItem()

}
