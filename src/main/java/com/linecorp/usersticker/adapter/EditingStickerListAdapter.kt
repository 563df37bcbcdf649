/*
 * Feeds the sticker editing grid, where each position holds a Sticker, a Placeholder or an
 * AddButton. Every kind is built from the same StickerGridItemUi(true) cell and handed to
 * EditingStickerListViewHolder.bind. Each kind also supplies an identity and a content check
 * through Identifiable.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.linecorp.usersticker.adapter.ui.StickerGridItemUi
import com.linecorp.usersticker.adapter.viewholder.EditingStickerListViewHolder
import com.linecorp.usersticker.model.Identifiable
import com.linecorp.usersticker.model.StickerImage

import org.jetbrains.anko.AnkoContext

class EditingStickerListAdapter : BaseAdapter<EditingStickerListAdapter.Item>() {
    sealed class Item : Identifiable<Item> {
        /**
         * Identity is the image id, and contents match only when the other item is also a Sticker
         * whose image reports the same contents.
         */
        class Sticker(val stickerImage: StickerImage) : Item() {
            override val identity: Long
                get() = stickerImage.id

            override fun hasSameContents(item: Item): Boolean {
                return item is Sticker &&
                        item.stickerImage.hasSameContents(stickerImage)
            }
        }

        class Placeholder : Item() {
            /**
             * The identity is fixed, so all Placeholders share one identity and always count as
             * having the same contents; AddButton does the same with -1.
             */
            override val identity
                get() = Long.MIN_VALUE

            override fun hasSameContents(item: Item) = true
        }

        class AddButton : Item() {
            override val identity
                get() = -1L

            override fun hasSameContents(item: Item) = true
        }
    }

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = EditingStickerListViewHolder(StickerGridItemUi(true)
            .createView(AnkoContext.create(parent.context, parent, false)))
        return itemView
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EditingStickerListViewHolder) {
            val item = getBaseItem(position)
            holder.bind(item)
        }
    }
}
