/*
 * Makes a ViewPager wrap around by padding the items with a copy of the last one in front and a
 * copy of the first one behind. For [A, B, C] the pages are [C, A, B, C, A] and the valid range is
 * 1..3. When the pager settles on 0, getProperLoopPageJumpPosition returns 3, and on 4 it returns
 * 1, so the caller can jump to the matching real page.
 */
package com.linecorp.usersticker.adapter

import androidx.viewpager.widget.PagerAdapter

abstract class LoopingPagerAdapter<T> : PagerAdapter() {
    private val baseItemList = ArrayList<T>()
    private val loopItemList = ArrayList<T>()

    var validItemPositionRange: IntRange? = null
        private set

    override fun getCount(): Int {
        return loopItemList.size
    }

    fun getItemAt(position: Int): T {
        return loopItemList[position]
    }

    override fun getItemPosition(obj: Any): Int {
        // Every page is reported as changed, so notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE
    }

    fun getProperLoopPageJumpPosition(currentPosition: Int): Int? {
        return validItemPositionRange?.run {
            when {
                currentPosition < start -> last
                currentPosition > last -> start
                else -> null
            }
        }
    }

    fun isItemValid(itemPosition: Int): Boolean {
        return validItemPositionRange?.contains(itemPosition) ?: false
    }

    fun getRealCount(): Int {
        return baseItemList.size
    }

    fun setItemList(itemList: List<T>) {
        if (itemList.isEmpty()) return
        baseItemList.clear()
        baseItemList.addAll(itemList)

        with(loopItemList) {
            clear()
            add(itemList.last()) // Copy of the last item before the first one
            addAll(itemList)
            add(itemList.first()) // Copy of the first item after the last one
        }

        // Only the positions between the two copies hold real items
        validItemPositionRange = 1..(loopItemList.size - 2)
        notifyDataSetChanged()
    }
}
