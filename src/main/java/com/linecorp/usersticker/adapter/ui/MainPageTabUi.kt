/*
 * Builds the view for one main-page tab from a MainTab: an icon above a title, stacked in a
 * horizontally centered column inside a ConstraintLayout. Two vertical guidelines split the tab
 * into thirds. The tab's spaceUsage picks which two thirds the column spans. For example, in a
 * 300px-wide tab the guidelines sit near 100px and 200px: USE_LEFTER_SPACE spans about 0–200px and
 * USE_RIGHTER_SPACE about 100–300px. The title text is read through the owner cast to
 * MainPageActivity, so the AnkoContext owner must be that activity or the cast throws
 * ClassCastException.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.linecorp.usersticker.activity.MainPageActivity
import com.linecorp.usersticker.common.CommonStyles
import com.linecorp.usersticker.mainpage.tab.MainTab
import com.linecorp.usersticker.mainpage.tab.TabSpaceUsage
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.guideline
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class MainPageTabUi(private val mainPageTabItemData: MainTab) : AnkoComponent<Any> {
    override fun createView(ui: AnkoContext<Any>): View {
        return with(ui) {
            constraintLayout {

                val guideLineLeft = guideline {
                    id = View.generateViewId()
                }.lparams(matchConstraint, matchConstraint) {
                    orientation = ConstraintLayout.LayoutParams.VERTICAL
                    // The guidelines sit at one third and two thirds of the width. They only
                    // anchor the column, and no view is constrained to both.
                    guidePercent = .3334f
                }

                val guideLineRight = guideline {
                    id = View.generateViewId()
                }.lparams(matchConstraint, matchConstraint) {
                    orientation = ConstraintLayout.LayoutParams.VERTICAL
                    guidePercent = .6666f
                }

                verticalLayout {
                    gravity = Gravity.CENTER_HORIZONTAL

                    imageView {
                        imageResource = mainPageTabItemData.iconRes
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }.lparams(matchParent, dip(24)) {
                        topMargin = dip(8)
                    }

                    textView(theme = CommonStyles.mainTabText) {
                        text = (ui.owner as MainPageActivity).getText(mainPageTabItemData.titleRes)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchConstraint, matchParent) {
                    // matchConstraint gives the column a width only from its left and right
                    // constraints. Each listed case sets both, and any other spaceUsage value adds
                    // no horizontal constraint.
                    when (mainPageTabItemData.spaceUsage) {
                        TabSpaceUsage.USE_LEFTER_SPACE -> {
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            rightToLeft = guideLineRight.id
                        }
                        TabSpaceUsage.USE_RIGHTER_SPACE -> {
                            leftToRight = guideLineLeft.id
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        }
                        else -> {
                        }
                    }
                }

                // Set last on the ConstraintLayout itself, so the tab fills whatever container it
                // is placed in.
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
            }
        }
    }
}
