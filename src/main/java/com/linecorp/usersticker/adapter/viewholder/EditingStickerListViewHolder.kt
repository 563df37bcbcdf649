/*
 * Binds an editing-grid cell to one of three item kinds: a sticker, shown through the parent's
 * image loading, or an add button or placeholder, shown only as a background drawable with the
 * image cleared.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import androidx.core.content.ContextCompat
import com.linecorp.usersticker.adapter.EditingStickerListAdapter
import com.linecorp.usersticker.extension.setVisible
import com.linecorp.usersticker.sticker.DrawableIds

open class EditingStickerListViewHolder(itemView: View) : StickerListViewHolder(itemView) {

    fun bind(item: EditingStickerListAdapter.Item) {
        val drawableRes: Int
        when (item) {
            is EditingStickerListAdapter.Item.Sticker -> {
                super.bind(item.stickerImage)
                // Clears a background left over when a recycled add-button or placeholder cell now
                // shows a sticker.
                icon.background = null
                return
            }
            is EditingStickerListAdapter.Item.AddButton -> {
                layout?.setVisible(true)
                icon.setImageDrawable(null)
                drawableRes = DrawableIds.addButtonBackground
            }
            is EditingStickerListAdapter.Item.Placeholder -> {
                layout?.setVisible(false)
                icon.setImageDrawable(null)
                drawableRes = DrawableIds.placeholderBackground
            }
            else -> {
                // Any other item kind leaves the cell as it was recycled.
                return
            }
        }

        icon.background = ContextCompat.getDrawable(itemView.context, drawableRes)
    }
}
