/*
 * Builds, with Anko, one row for StickerPackageListChoiceFragment's list. The row has a small
 * indicator, then a thumbnail, then a column with the name and a count line. The constructor's
 * choice mode decides the indicator: a check image for SINGLE, a count text otherwise. So only one
 * of checkId and countTextId exists in any given row. Views that other code fills are tagged with
 * StickerGroupIds ids, and the count line keeps direct references to its two texts.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.linecorp.usersticker.extension.applyListItemStyle
import com.linecorp.usersticker.feature.packagechoice.StickerPackageListChoiceFragment
import com.linecorp.usersticker.resource.DrawableIds
import com.linecorp.usersticker.resource.ItemDimens
import com.linecorp.usersticker.resource.ItemStyles
import com.linecorp.usersticker.resource.StickerGroupIds
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChoosablePackageItemUi(val choiceMode: StickerPackageListChoiceFragment.Choice) : AnkoComponent<ViewGroup> {

    override fun createView(ui: AnkoContext<ViewGroup>): LinearLayout = with(ui) {
        verticalLayout {
            backgroundResource = DrawableIds.background
            lparams(matchParent, wrapContent)

            verticalLayout {
                applyListItemStyle(true)
                padding = dimen(ItemDimens.padding)
                // Overrides verticalLayout's orientation, so the indicator, thumbnail and text
                // column sit side by side.
                orientation = LinearLayout.HORIZONTAL

                // The 22dp square frame stacks the indicator over the placeholder. The indicator
                // starts GONE, so only the placeholder shows until something makes it visible.
                frameLayout {
                    imageView {
                        backgroundResource = DrawableIds.placeholder
                    }

                    // Any mode other than SINGLE gets the count text instead of the check image.
                    if (choiceMode == StickerPackageListChoiceFragment.Choice.SINGLE) {
                        imageView {
                            id = StickerGroupIds.checkId
                            backgroundResource = DrawableIds.indicator
                            visibility = View.GONE
                        }
                    } else {
                        themedTextView(ItemStyles.countStyle) {
                            id = StickerGroupIds.countTextId
                            backgroundResource = DrawableIds.indicator
                            visibility = View.GONE
                        }
                    }
                }.lparams(dip(22), dip(22)) {
                    rightMargin = dip(20)
                    gravity = Gravity.CENTER_VERTICAL
                }

                imageView {
                    id = StickerGroupIds.thumbnailId
                    // CENTER_INSIDE only scales down, so an image smaller than thumbnailSize keeps
                    // its own size and is centered.
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }.lparams(dimen(ItemDimens.thumbnailSize), dimen(ItemDimens.thumbnailSize)) {
                    gravity = Gravity.CENTER
                }

                verticalLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    themedTextView(ItemStyles.nameStyle) {
                        id = StickerGroupIds.nameId
                        textSize = 18f
                    }.lparams(matchParent, wrapContent)

                    // Theme 0 adds no extra theme. The two label-styled texts are created inside
                    // this layout and also kept in its stickerCountView and stickerCountLabelView
                    // properties.
                    ankoView({ StickerCountLayout(it) }, 0) {
                        id = StickerGroupIds.countContainerId
                        orientation = LinearLayout.HORIZONTAL

                        stickerCountView = themedTextView(ItemStyles.labelStyle) {
                            gravity = Gravity.CENTER
                        }

                        stickerCountLabelView = themedTextView(ItemStyles.labelStyle) {
                            leftPadding = dip(3)
                        }
                    }.lparams {
                        topMargin = dip(9)
                    }
                }.lparams(matchParent, matchParent) {
                    // The text column fills the row's remaining width and full height, starting
                    // 14dp after the thumbnail.
                    leftMargin = dip(14)
                }
            }.lparams(matchParent, wrapContent)
        }
    }
}
