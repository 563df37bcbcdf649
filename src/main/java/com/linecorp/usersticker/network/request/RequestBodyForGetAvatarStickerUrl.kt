package com.linecorp.usersticker.network.request

/**
 * Same four fields as the pose preview body, but kept as a separate type.
 */
data class RequestBodyForGetAvatarStickerUrl(
    val avatarId: String,
    val packageId: String,
    val stickerVersion: String,
    val stickerId: String
)
