/*
 * Builds a looping banner header: a ViewPager of banner items with a dot indicator laid over its
 * bottom edge, on an accent-coloured fixed-height container. createView stores the pager and
 * indicator in fields, so the public methods do nothing until it has run. A private page-change
 * listener reports every scroll to the callback. When a page is selected, it asks the adapter for
 * a loop jump position, keeps it as pending and applies it without animation once scrolling is
 * idle. scrollToNextTip holds back while a jump is pending, and scroll recovery clears any pending
 * jump before moving the pager back into the adapter's valid range.
 */
package com.linecorp.usersticker.adapter.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.linecorp.usersticker.adapter.BannerItemPagerAdapter
import com.linecorp.usersticker.colors.ColorRes
import com.linecorp.usersticker.widget.indicator.ViewPagerDotIndicator
import h.c.a.e_2
import h.c.a.f_2
import h.c.a.n
import h.c.a.o
import h.c.a.o0.a.b_2
import h.c.a.o0.a.c_2
import h.c.a.o0.a.d_2
import h.c.a.p
import h.c.a.t0.a.h_2

class BannerPagerHeaderItemUi(
    private val bannerItemPagerAdapter: BannerItemPagerAdapter,
    private val onBannerItemPagerScrolledAction: () -> Unit
) : e_2<ViewGroup> {

    /**
     * Set in createView; while null, every method that reads it returns without effect.
     */
    private var bannerItemPager: ViewPager? = null

    private var viewPagerDotIndicator: ViewPagerDotIndicator? = null

    override fun createView(ui: f_2<ViewGroup>): ConstraintLayout {
        val layoutFactory: (Context) -> d_2 = b_2.b.a()
        val internals = h.c.a.q0.a.a
        val layout = layoutFactory(internals.e(internals.c(ui), 0))
        val accentColor = ColorRes.accent
        o.a(layout, accentColor)

        val pagerView: h_2 = h.c.a.t0.a.b_2.f.b().invoke(internals.e(internals.c(layout), 0))
        pagerView.id = View.generateViewId()
        pagerView.overScrollMode = View.OVER_SCROLL_NEVER
        pagerView.adapter = bannerItemPagerAdapter
        pagerView.setPadding(0, p.c(pagerView.context, 10), 0, p.c(pagerView.context, 10))
        pagerView.c(onPageChangedListener)
        internals.a(layout, pagerView)

        val pagerParams = ConstraintLayout.LayoutParams(c_2.a(layout), c_2.a(layout))
        pagerParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.validate()
        pagerView.layoutParams = pagerParams
        bannerItemPager = pagerView
        // Must follow the assignment above, because jumpToFistTip reads bannerItemPager.
        jumpToFistTip()

        val indicator = ViewPagerDotIndicator(internals.e(internals.c(layout), 0))
        indicator.id = View.generateViewId()
        indicator.horizontalTabPadding = p.c(indicator.context, 3)
        indicator.dotDiameter = p.c(indicator.context, 4)
        indicator.defaultDotColor = b.i.e.a.d(ui.j(), ColorRes.defaultDot)
        indicator.selectedDotColor = b.i.e.a.d(ui.j(), accentColor)
        indicator.M(bannerItemPager, true)
        internals.a(layout, indicator)

        // Height uses the same p.c(…, 4) value as dotDiameter, so the strip is exactly one dot
        // tall.
        val indicatorParams = ConstraintLayout.LayoutParams(c_2.a(layout), p.c(layout.context, 4))
        indicatorParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        indicatorParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        indicatorParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        indicatorParams.bottomMargin = p.c(layout.context, 18)
        indicatorParams.validate()
        indicator.layoutParams = indicatorParams
        viewPagerDotIndicator = indicator

        val layoutParams = ConstraintLayout.LayoutParams(n.a(), p.c(layout.context, 110))
        layoutParams.bottomMargin = p.c(layout.context, 2)
        layoutParams.validate()
        layout.layoutParams = layoutParams

        internals.a(ui, layout)
        return layout
    }

    /**
     * Returns false if there is no pager or range yet, or the current item is already inside the
     * range. Otherwise it moves the pager back into the range and returns true. Example with range
     * 1..3: at item 5 it snaps to 1 and animates to 2; at item 0 it animates to 1; with range 1..1
     * and item 5 it only snaps to 1.
     */
    fun doBannerPagerScrollRecoveryIfNeeded(): Boolean {
        return bannerItemPager?.let { pager ->
            bannerItemPagerAdapter.validItemPositionRange?.let { posRange ->

                if (posRange.contains(pager.currentItem)) {
                    return false
                }

                // Cleared first so an old pending jump cannot override this recovery when
                // scrolling next becomes idle.
                onPageChangedListener.resetPendingJumpPosition()

                val jumpPos = posRange.first
                // Null when the range holds a single position, which leaves only the snap.
                val smoothJumpPos = (posRange.first + 1).takeIf(posRange::contains)

                if (pager.currentItem > posRange.last) {
                    pager.setCurrentItem(jumpPos, false)
                    smoothJumpPos?.let { pos -> pager.setCurrentItem(pos, true) }
                } else {
                    pager.setCurrentItem(jumpPos, true)
                }

                return true
            }
        } ?: false
    }

    /**
     * Moves without animation to the first valid position; does nothing if the pager or range is
     * missing.
     */
    fun jumpToFistTip() {
        bannerItemPagerAdapter.validItemPositionRange?.let { posRange ->
            bannerItemPager?.setCurrentItem(posRange.first, false)
        }
    }

    fun scrollToNextTip() {
        // With one real banner or none there is nothing to rotate through.
        if (bannerItemPagerAdapter.realCount <= 1) {
            return
        }

        bannerItemPager?.let { pager ->
            val nextPos = pager.currentItem + 1

            // Keeps the target below the adapter's count, so the last page never advances.
            if (nextPos < bannerItemPagerAdapter.count) {
                // NOTE: onPageChangedListener 인스턴스에서 보류중인 pageJump 포지션을 조회하여, null이 아닐경우에는 View 상태를 변경하지 않도록 처리했습니다.
                if (onPageChangedListener.pendingPageJumpPosition == null) {
                    pager.setCurrentItem(nextPos, true)
                }
            }
        }
    }

    private val onPageChangedListener = object : ViewPager.OnPageChangeListener {

        // Written only inside this listener; null means no loop jump is waiting.
        var pendingPageJumpPosition: Int? = null
            private set

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Called for every scroll frame, whether the move came from the user or from
            // setCurrentItem.
            onBannerItemPagerScrolledAction()
        }

        override fun onPageSelected(position: Int) {
            schedulePendingPageJumpIfNeeded(position)
        }

        override fun onPageScrollStateChanged(scrollState: Int) {
            doPendingPageJumpIfNeeded(scrollState)
        }

        fun resetPendingJumpPosition() {
            pendingPageJumpPosition = null
        }

        fun doPendingPageJumpIfNeeded(scrollState: Int) {
            /* NOTE: ViewPager 인스턴스의 scrollState에 값 변화가 있다면, ViewPager 스크롤 애니메이션이 멈춘 상태(scrollState = 0)일 때만 처리되도록 합니다. */
            if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                return
            }

            pendingPageJumpPosition?.let { jumpPos ->
                bannerItemPager?.setCurrentItem(jumpPos, false)
                // Reset after the jump, so a position scheduled by the selection this jump itself
                // causes is discarded too, and the next idle state does not repeat it.
                resetPendingJumpPosition()
            }
        }

        fun schedulePendingPageJumpIfNeeded(currentPosition: Int) {
            // A null result also clears any earlier pending jump, because it is assigned as well.
            bannerItemPagerAdapter.getProperLoopPageJumpPosition(currentPosition).let { jumpPos ->
                pendingPageJumpPosition = jumpPos
                jumpPos?.let {
                    // Selects the target's dot at once, so the indicator shows where the pager
                    // will land before the jump is done.
                    viewPagerDotIndicator?.S(viewPagerDotIndicator?.getTabAt(it), true)
                }
            }
        }
    }
}
