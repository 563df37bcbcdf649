/*
 * Serves tutorial pages from a mutable list, so the page count and order always match
 * pageFragments at the moment the pager queries them.
 */
package com.linecorp.usersticker.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.s
import com.linecorp.usersticker.fragment.TutorialPageFragment

class TutorialFragmentPagerAdapter<F : TutorialPageFragment>(fm: FragmentManager) : s(fm) {

    val pageFragments = arrayListOf<F>()

    override fun getCount(): Int {
        return pageFragments.size
    }

    override fun getItem(position: Int): Fragment {
        // A position outside pageFragments throws IndexOutOfBoundsException.
        return pageFragments[position]
    }
}
