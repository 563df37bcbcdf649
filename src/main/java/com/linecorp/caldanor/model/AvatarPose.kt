/*
 * Links an avatar id to one sticker's package, version, thumbnail and sort order.
 */
package com.linecorp.caldanor.model

data class AvatarPose(
    val avatarId: String,
    val packageId: String,
    val stickerVersion: String,
    val stickerId: String,
    val thumbnailUrl: String,
    val sortOrder: Int
)
