/*
 * Shows avatar poses in a list. Each row view is built by AvatarPoseItemUi and wrapped in
 * AvatarPoseListViewHolder, which binds the pose found at the row's position.
 */
package com.linecorp.usersticker.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.adapter.ui.AvatarPoseItemUi
import com.linecorp.usersticker.adapter.viewholder.AvatarPoseListViewHolder
import com.linecorp.usersticker.model.AvatarPose
import h.c.a.f_2

class AvatarPoseListAdapter : BaseAdapter<AvatarPose>() {

    override fun onCreateBasicItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AvatarPoseListViewHolder(
            view = AvatarPoseItemUi().createView(
                f_2.a.b(f_2.g, parent.context, parent, false, 4, null)
            )
        )
    }

    override fun onBindBasicItemView(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type that BaseAdapter creates are left untouched here.
        if (holder is AvatarPoseListViewHolder) {
            holder.bind(getBaseItem(position))
        }
    }

}
