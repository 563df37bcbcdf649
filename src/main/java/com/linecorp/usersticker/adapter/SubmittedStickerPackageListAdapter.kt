/*
 * Shows StickerPackage items from a RefreshableAdapter. Each row is built by a fresh
 * LanviLioStatusItemUi, wrapped in a SubmittedStickerPackageStatusViewHolder, and bound to the
 * item at its position.
 */
package com.linecorp.usersticker.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.adapter.ui.LanviLioStatusItemUi
import com.linecorp.usersticker.adapter.viewholder.SubmittedStickerPackageStatusViewHolder
import com.linecorp.usersticker.model.StickerPackage
import h.c.a.f_2

class SubmittedStickerPackageListAdapter(context: Context) : RefreshableAdapter<StickerPackage>(context) {

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LanviLioStatusItemUi().apply {
            // The return inside apply leaves onCreateBasicItemViewHolder with the new holder.
            val itemView = createView(f_2.g.b(parent.context, parent))
            return SubmittedStickerPackageStatusViewHolder(itemView)
        }
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is SubmittedStickerPackageStatusViewHolder) {
            holder.bind(getBaseItem(position))
        }
    }
}
