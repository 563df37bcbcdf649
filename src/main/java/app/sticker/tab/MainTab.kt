package app.sticker.tab

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import app.res.Drawables
import app.res.Strings

/**
 * The page index is separate from the ordinal, so lookups go through fromIndex.
 */
enum class MainTab(val pageIndex: Int, @StringRes val labelResId: Int, @DrawableRes private val iconResId: Int) {
    LanviLio(0, Strings.lanviLioTab, Drawables.lanviLioTabIcon),
    MyPage(1, Strings.myPageTab, Drawables.myPageTabIcon);

    companion object {
        /**
         * Any index other than 0 or 1 throws instead of falling back to a tab.
         */
        fun fromIndex(index: Int): MainTab {
            return when (index) {
                LanviLio.pageIndex -> LanviLio
                MyPage.pageIndex -> MyPage
                else -> throw IllegalArgumentException("No value for index $index")
            }
        }
    }
}
