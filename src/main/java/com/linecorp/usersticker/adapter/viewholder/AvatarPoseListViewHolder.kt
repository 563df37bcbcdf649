package com.linecorp.usersticker.adapter.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.avatar.AvatarPoseIds
import com.linecorp.usersticker.extension.loadImage
import com.linecorp.usersticker.model.AvatarPose

/**
 * Cross-fade is off for pose thumbnails; loadImage keeps its defaults for every other option.
 */
class AvatarPoseListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(AvatarPoseIds.poseImage)

    fun bind(avatarPose: AvatarPose) {
        imageView.loadImage(itemView.context, avatarPose.thumbnailUrl, crossFade = false)
    }
}
