/*
 * Lists StickerImage items for choosing a main sticker, each row built from
 * SelectMainStickerItemUi inside a SelectMainStickerViewHolder.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.adapter.ui.SelectMainStickerItemUi
import com.linecorp.usersticker.adapter.viewholder.SelectMainStickerViewHolder
import com.linecorp.usersticker.adapter.viewholder.StickerListViewHolder
import com.linecorp.usersticker.model.StickerImage

import org.jetbrains.anko.AnkoContext

class SelectMainStickerListAdapter : BaseAdapter<StickerImage>() {

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): SelectMainStickerViewHolder {
        return SelectMainStickerViewHolder(SelectMainStickerItemUi().createView(AnkoContext.create(parent.context, parent)))
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding runs only when the holder is a StickerListViewHolder; any other holder is not
        // given new data here.
        when(holder) {
            is StickerListViewHolder -> {
                holder.bind(getBaseItem(position))
            }
        }
    }

}
