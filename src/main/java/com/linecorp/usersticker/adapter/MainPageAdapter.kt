/*
 * Maps pager positions to main-tab fragments by MainTab ordinal, and passes bannerAutoScroll to
 * the sticker group page.
 */
package com.linecorp.usersticker.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.p

import com.linecorp.usersticker.fragment.MyPageFragment
import com.linecorp.usersticker.fragment.LanviLioFragment
import com.linecorp.usersticker.ui.main.MainTab

class MainPageAdapter(fragmentManager: FragmentManager, private val bannerAutoScroll: Boolean = true) : p(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        // getCount reports every MainTab value, so each value needs a branch here or getItem
        // throws for its position.
        return when (position) {
            MainTab.STICKER_GROUP_TAB.ordinal -> LanviLioFragment.getInstance(bannerAutoScroll)
            MainTab.MY_PAGE_TAB.ordinal -> MyPageFragment.getInstance()
            else -> throw IllegalArgumentException("Only support 2 pages")
        }
    }

    override fun getCount(): Int {
        return MainTab.values().count()
    }
}
