/*
 * Builds a list item as a vertical LinearLayout with a single square icon, sized by itemIconSize
 * on each side and given the itemIcon id.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.ViewGroup
import android.widget.LinearLayout
import com.linecorp.usersticker.itemresources.DimenRes
import com.linecorp.usersticker.itemresources.ListIdRes
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.verticalLayout

internal class StickerLinearItemUi : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): LinearLayout {
        with(ui) {
            // The vertical layout is returned directly as the component's root view.
            return verticalLayout {
                imageView {
                    id = ListIdRes.itemIcon
                }.lparams(dimen(DimenRes.itemIconSize), dimen(DimenRes.itemIconSize))
            }
        }
    }
}
