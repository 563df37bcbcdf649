package com.linecorp.caldanor.model

import android.net.Uri

/**
 * Pose-list effects: failure keeps the Throwable, and success pairs a LanviLio with the
 * created image Uri.
 */
sealed class AvatarPoseListUiEffect {
    object SHOW_LOADING_VIEW : AvatarPoseListUiEffect()
    data class SHOW_GENERATION_FAILED_VIEW(val exception: Throwable) : AvatarPoseListUiEffect()
    data class DO_GENERATION_SUCCEED_ACTION(
        val targetLanviLio: LanviLio,
        val createdStickerImageUri: Uri,
    ) : AvatarPoseListUiEffect()
}
