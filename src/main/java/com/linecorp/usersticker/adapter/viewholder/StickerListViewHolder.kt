/*
 * Loads a sticker image into a list cell and is the base for the editing, choosable and
 * main-sticker holders.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.extension.loadImage
import com.linecorp.usersticker.extension.setVisible
import com.linecorp.usersticker.listitem.ListIdRes
import com.linecorp.usersticker.model.StickerImage

open class StickerListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val layout = itemView.findViewById<View>(ListIdRes.layout)
    val icon = itemView.findViewById<ImageView>(ListIdRes.icon)

    fun bind(stickerImage: StickerImage) {
        // The safe call allows layouts without this view; otherwise it is re-shown in case a
        // recycled placeholder cell hid it.
        layout?.setVisible(true)
        icon.loadImage(itemView.context, stickerImage.imageUrl)
    }
}
