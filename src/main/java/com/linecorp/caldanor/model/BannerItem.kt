/*
 * Models banner entries as two kinds: an event banner that carries its bitmap and link directly,
 * and a built-in banner that holds drawable and string resource ids.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.R.drawable as BannerDrawables
import app.R.string as BannerStrings

sealed class BannerItem {
    class LanEventBannerItem(val imageBitmap: Bitmap, val link: String) : BannerItem()
    sealed class BuiltInBannerItem private constructor(@DrawableRes val imageResId: Int, @StringRes val linkStringResId: Int) : BannerItem() {
        class Banner1 : BuiltInBannerItem(BannerDrawables.banner1, BannerStrings.banner1Link)

        /**
         * Looks up the link resource through the given Context on every call.
         */
        fun getLink(context: Context): String = context.getString(linkStringResId)
    }
}
