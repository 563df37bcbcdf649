/*
 * Binds a LanviLio group row: its display name, its sticker count in a custom count layout, and
 * its main icon loaded through ImageLoader. The choosable holder extends this class, reusing the
 * binding and adding selection views.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.linecorp.usersticker.model.LanviLio
import com.linecorp.usersticker.network.ImageLoader
import com.linecorp.usersticker.sticker.DrawableIds
import com.linecorp.usersticker.sticker.StickerGroupIds
import com.linecorp.usersticker.ui.layout.StickerCountLayoutInterface

open class LanviLioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mainIcon: ImageView = itemView.findViewById(StickerGroupIds.mainIcon)
    val name: TextView = itemView.findViewById(StickerGroupIds.name)
    val stickerCountLayout: StickerCountLayoutInterface = itemView.findViewById(StickerGroupIds.stickerCount)

    fun bind(lanviLio: LanviLio) {
        name.text = lanviLio.getDisplayName(itemView.context)
        stickerCountLayout.updateCount(lanviLio.stickerCount)

        // Fall back to the bundled icon when the group has no main icon URL
        val mainIconLoadObject = if (lanviLio.mainIconUrl.isEmpty()) {
            DrawableIds.defaultGroupIcon
        } else {
            lanviLio.mainIconUrl
        }

        // The load target is either a drawable resource id or a URL string, so one request chain
        // handles both the fallback and the remote icon.
        ImageLoader.with(itemView.context)
            .load(mainIconLoadObject)
            .apply(RequestOptions().g())
            .into(mainIcon)
    }

}
