/*
 * Builds the "new package" entry shown where a move destination is chosen: a frame carrying the
 * background, holding a horizontal row of an icon and a themed label. Both are vertically centred
 * and found later by their StickerGroupIds ids. The inner row, not the frame, is marked selectable
 * and takes the padding, and it fills the frame.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.linecorp.usersticker.extension.setSelectableItem
import com.linecorp.usersticker.graphics.tint
import com.linecorp.usersticker.stickerres.ColorIds
import com.linecorp.usersticker.stickerres.DrawableIds
import com.linecorp.usersticker.stickerres.LayoutDimens
import com.linecorp.usersticker.stickerres.StickerGroupIds
import com.linecorp.usersticker.stickerres.TextColorRes
import com.linecorp.usersticker.stickerres.ThemeIds
import h.c.a.AnkoComponent
import h.c.a.AnkoContext
import h.c.a.backgroundResource
import h.c.a.dimen
import h.c.a.dip
import h.c.a.frameLayout
import h.c.a.horizontalPadding
import h.c.a.imageView
import h.c.a.linearLayout
import h.c.a.matchParent
import h.c.a.textResource
import h.c.a.themedTextView
import h.c.a.verticalPadding
import h.c.a.wrapContent

/**
 * 移動先選択画面にて使用する新規ステッカー選択用アイテムのUIレイアウト示すclassです。
 */
class NewPackageItemForMoveUi : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        frameLayout {
            backgroundResource = DrawableIds.moveItemBackground
            lparams(matchParent, wrapContent)

            linearLayout {
                orientation = LinearLayout.HORIZONTAL

                setSelectableItem(true)

                // One itemPadding value is used on all four sides.
                val padding = dimen(LayoutDimens.itemPadding)
                verticalPadding = padding
                horizontalPadding = padding

                imageView {
                    id = StickerGroupIds.newPackageIcon

                    // requireNotNull throws IllegalArgumentException if the drawable cannot be
                    // loaded, rather than leaving the icon blank. The newPackageIconTint colour is
                    // then passed to tint, and the result is set as the background, not as the
                    // image source.
                    val tintedDrawable = requireNotNull(ContextCompat.getDrawable(ui.ctx, DrawableIds.moveNewPackageIcon))
                    val tintColor = ContextCompat.getColor(ui.ctx, ColorIds.newPackageIconTint)
                    background = tintedDrawable.tint(tintColor)
                }.lparams {
                    gravity = Gravity.CENTER_VERTICAL
                }

                themedTextView(ThemeIds.moveNewPackageText) {
                    id = StickerGroupIds.newPackageText
                    textResource = TextColorRes.moveNewPackage
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams {
                    // A fixed 6dp gap after the icon; at density 3 this is 18px.
                    leftMargin = dip(6)
                }
            }.lparams(matchParent, matchParent)
        }
    }
}
