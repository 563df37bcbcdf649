package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.linecorp.caldanor.model.AvatarPose
import com.linecorp.usersticker.R.id as AvatarPoseIds

/**
 * Cross-fade is off for pose thumbnails; the image loader keeps its defaults for every other option.
 */
class AvatarPoseListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.requireViewById(AvatarPoseIds.poseImage)

    fun bind(avatarPose: AvatarPose) {
        imageView.load(avatarPose.thumbnailUrl) { crossfade(false) }
    }
}
