/*
 * Builds the view tree of one LanviLioUi row with Anko DSL calls and stores in the matching
 * lateinit field each view that LanviLioBinder later updates. A fixed-height relative layout holds
 * a small badge pinned to its top-right corner and a horizontal row with the main icon and a text
 * column of campaign label, package name and sticker count. The builder must run on a new
 * LanviLioUi before the binder reads any of its fields, or those reads throw.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.linecorp.usersticker.extension.applyItemStyle
import com.linecorp.usersticker.resources.BannerImageRes
import com.linecorp.usersticker.resources.ColorRes
import com.linecorp.usersticker.resources.DimenRes
import com.linecorp.usersticker.resources.FooterIds
import com.linecorp.usersticker.resources.IntegerRes
import com.linecorp.usersticker.ui.layout.mainStickerLayout
import com.linecorp.usersticker.ui.layout.stickerCountLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

// Builds the row: new-group badge in the top right corner, main icon and a text column.
internal object LanviLioLayoutBuilder : (LanviLioUi) -> Unit {
    override fun invoke(ui: LanviLioUi) {
        with(ui) {
            relativeLayout {
                // Width fills the parent; height is fixed by the groupItemHeight dimension, so
                // every row has the same height.
                layoutParams = RelativeLayout.LayoutParams(matchParent, dimen(DimenRes.groupItemHeight))
                backgroundColor = ContextCompat.getColor(context, ColorRes.lanviLioBackground)

                imageView {
                    id = FooterIds.newGroupBadge
                    imageResource = BannerImageRes.newGroupBadge
                    // Stays hidden until the binder sees isNew as true.
                    visibility = View.GONE
                }.lparams(dip(6), dip(6)) {
                    topMargin = dip(10)
                    rightMargin = dip(10)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }.also {
                    // Each also block stores the view on LanviLioUi, and the binder depends on
                    // these fields being set.
                    newGroupBadge = it
                }

                linearLayout {
                    // The row fills the whole container, so CENTER_VERTICAL centers the icon and
                    // text within the fixed row height.
                    layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                    gravity = Gravity.CENTER_VERTICAL
                    applyItemStyle(true)

                    // MainIconConfigurator runs on the icon layout only to assign its
                    // packageMainIcon id.
                    mainStickerLayout(MainIconConfigurator)
                        .lparams(dimen(DimenRes.mainIconSize), dimen(DimenRes.mainIconSize)) {
                            leftMargin = dimen(DimenRes.mainIconHorizontalMargin)
                            rightMargin = dimen(DimenRes.mainIconHorizontalMargin)
                            topMargin = dimen(DimenRes.mainIconVerticalMargin)
                            bottomMargin = dimen(DimenRes.mainIconVerticalMargin)
                        }.also {
                            packageMainIcon = it
                        }

                    verticalLayout {
                        // With a width of WRAP_CONTENT and a weight of 1.0, the column takes the
                        // width left over after the icon and its margins.
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, matchParent, 1.0f)
                        gravity = Gravity.CENTER_VERTICAL

                        textView(theme = IntegerRes.participatingCampaignLabel) {
                            id = FooterIds.participatingCampaignLabel
                            // Stays hidden until the binder finds a non-null campaign.
                            visibility = View.GONE
                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = dimen(DimenRes.textBottomMargin)
                        }.also {
                            participatingCampaignLabel = it
                        }

                        textView(theme = IntegerRes.packageName) {
                            id = FooterIds.packageName
                        }.lparams(matchParent, wrapContent) {
                            bottomMargin = dimen(DimenRes.textBottomMargin)
                        }.also {
                            packageName = it
                        }

                        // Its height is fixed by stickerCountHeight, and the binder sets the
                        // number through updateCount.
                        stickerCountLayout()
                            .lparams(matchParent, dimen(DimenRes.stickerCountHeight))
                            .also {
                                stickerCount = it
                            }
                    }.apply {
                        // Only end padding is set, which keeps long text from reaching the row's
                        // right edge.
                        setPadding(0, 0, dimen(DimenRes.textEndPadding), 0)
                    }
                }
            }
        }
    }
}
