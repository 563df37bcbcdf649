/*
 * Builds a list footer row whose height the caller passes in. The row holds a centered progress
 * bar and a centered button, each with a FooterIds id. Both start GONE, so the footer shows
 * nothing until other code finds one by id and makes it visible.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.linecorp.usersticker.common.BannerStringRes
import com.linecorp.usersticker.common.FooterIds
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.button
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent

class FooterItemUi(
    val viewHeight: Int
) : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): RelativeLayout {
        return with(ui) {
            relativeLayout {
                // viewHeight goes straight into LayoutParams, so it is in pixels, not dp.
                layoutParams = RelativeLayout.LayoutParams(matchParent, viewHeight)

                progressBar {
                    id = FooterIds.footerProgress
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent) {
                    centerInParent()
                }

                // The button is centered in the same place as the progress bar. Showing both at
                // once would stack them.
                button {
                    id = FooterIds.footerButton
                    textResource = BannerStringRes.footerButtonText
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent) {
                    centerInParent()
                }
            }
        }
    }
}
