/*
 * Marks which sticker is chosen as the main one by dimming unselected icons instead of showing a
 * check mark.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import com.linecorp.usersticker.listitem.ListIdRes
import com.linecorp.usersticker.selection.ItemSelectionListener

class SelectMainStickerViewHolder(itemView: View) : StickerListViewHolder(itemView), ItemSelectionListener {

    var stickerIcon: ImageView = itemView.findViewById(ListIdRes.icon)

    override fun onItemSelected(position: Int, isSelected: Boolean, selectedCount: Int) {
        // Image alpha runs from 0 to 255, so 102 leaves unselected icons at 40% opacity.
        stickerIcon.imageAlpha = if (isSelected) {
            255
        } else {
            102
        }
    }
}
