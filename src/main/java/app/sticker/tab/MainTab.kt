/*
 * Defines the main screen's tabs, each with a page index, a title string and an icon drawable. It
 * also maps a pager page index back to its tab.
 */
package app.sticker.tab

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import app.R.drawable as Drawables
import app.R.string as Strings

/**
 * The page index is separate from the ordinal, so lookups go through fromPageIndex.
 */
enum class MainTab(val pageIndex: Int, @StringRes val titleResId: Int, @DrawableRes private val iconResId: Int) {
    LanviLio(0, Strings.lanvi_lio_tab, Drawables.lanvi_lio_tab_icon),
    MyPage(1, Strings.my_page_tab, Drawables.my_page_tab_icon);

    companion object {
        /**
         * Matches on pageIndex, not ordinal. For example, 1 gives MyPage, and any value other than
         * 0 or 1 throws. A new tab needs its own branch here.
         */
        fun fromPageIndex(index: Int): MainTab {
            return when (index) {
                LanviLio.pageIndex -> LanviLio
                MyPage.pageIndex -> MyPage
                else -> throw IllegalArgumentException("No value for index $index")
            }
        }
    }
}
