/*
 * Builds sticker rows in one of several layouts chosen by uiType. Plain linear or grid rows go in
 * a StickerListViewHolder, and single- or multiple-choice linear or grid rows go in a
 * StickerChoosableViewHolder. viewType is ignored, so all rows share the layout for the current
 * uiType. Binding fetches the item through getBaseItem only for StickerListViewHolder instances.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.adapter.ui.StickerChoosableGridItemUi
import com.linecorp.usersticker.adapter.ui.StickerChoosableLinearItemUi
import com.linecorp.usersticker.adapter.ui.StickerGridItemUi
import com.linecorp.usersticker.adapter.ui.StickerLinearItemUi
import com.linecorp.usersticker.adapter.viewholder.StickerChoosableViewHolder
import com.linecorp.usersticker.adapter.viewholder.StickerListViewHolder
import com.linecorp.usersticker.view.adapter.ChoiceKind
import com.linecorp.usersticker.model.StickerImage

import org.jetbrains.anko.AnkoContext

class StickerListAdapter: BaseAdapter<StickerImage>() {

    /**
     * Should hold one of the companion constants. It is read when a holder is created, so holders
     * already created keep their old layout.
     */
    var uiType: Int = UI_TYPE_GRID

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Here parent is the AnkoContext. Example: uiType 3 gives a multiple-choice linear row,
        // while 4 or any unlisted value falls to the else branch and gives a grid row.
        return AnkoContext.create(parent.context, parent).let { parent ->
            when(uiType) {
                UI_TYPE_LINEAR -> StickerListViewHolder(StickerLinearItemUi().createView(parent))
                UI_TYPE_LINEAR_SINGLE_CHOOSABLE -> {
                    StickerChoosableViewHolder(ChoiceKind.Choice.SINGLE,
                        StickerChoosableLinearItemUi(ChoiceKind.Choice.SINGLE).createView(parent))
                }
                UI_TYPE_LINEAR_MULTIPLE_CHOOSABLE -> {
                    StickerChoosableViewHolder(ChoiceKind.Choice.MULTIPLE,
                        StickerChoosableLinearItemUi(ChoiceKind.Choice.MULTIPLE).createView(parent))
                }
                UI_TYPE_GRID_SINGLE_CHOOSABLE -> {
                    StickerChoosableViewHolder(ChoiceKind.Choice.SINGLE,
                            StickerChoosableGridItemUi(ChoiceKind.Choice.SINGLE).createView(parent))
                }
                UI_TYPE_GRID_MULTIPLE_CHOOSABLE -> {
                    StickerChoosableViewHolder(ChoiceKind.Choice.MULTIPLE,
                            StickerChoosableGridItemUi(ChoiceKind.Choice.MULTIPLE).createView(parent))
                }
                else -> StickerListViewHolder(StickerGridItemUi(false).createView(parent))
            }
        }
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is StickerListViewHolder -> {
                holder.bind(getBaseItem(position))
            }
        }
    }

    companion object {
        const val UI_TYPE_LINEAR: Int = 1
        const val UI_TYPE_LINEAR_SINGLE_CHOOSABLE: Int = 2
        const val UI_TYPE_LINEAR_MULTIPLE_CHOOSABLE: Int = 3
        /**
         * Has no branch of its own; the default grid layout is reached through else.
         */
        const val UI_TYPE_GRID: Int = 4
        const val UI_TYPE_GRID_SINGLE_CHOOSABLE: Int = 5
        const val UI_TYPE_GRID_MULTIPLE_CHOOSABLE: Int = 6
    }
}
