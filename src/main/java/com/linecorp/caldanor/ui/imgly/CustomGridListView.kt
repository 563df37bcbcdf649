/*
 * Grid list widget that lays items out four per row, with no item animations and with fixed
 * spacing around every cell.
 */
package com.linecorp.caldanor.ui.imgly

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extension.viewDpToPx
import ly.img.android.pesdk.ui.widgets.GridListView

class CustomGridListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GridListView(context, attrs, defStyle) {

    init {
        layoutManager = GridLayoutManager(context, 4)
        // Setting the animator to null turns off RecyclerView add, remove and change animations
        // for this list.
        itemAnimator = null
        addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // set replaces whatever super wrote. Each cell gets 20 on both sides and 4
                    // above and below, in the units viewDpToPx returns. Neighbours in a row
                    // therefore sit 40 apart, and rows sit 8 apart.
                    outRect.set(
                        this@CustomGridListView.viewDpToPx(20),
                        this@CustomGridListView.viewDpToPx(4),
                        this@CustomGridListView.viewDpToPx(20),
                        this@CustomGridListView.viewDpToPx(4)
                    )
                }
            }
        )
    }
}
