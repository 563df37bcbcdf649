package com.linecorp.usersticker.network.request

/**
 * All four identifiers are required non-null strings; data class equality compares every field.
 */
data class RequestBodyForGetAvatarPosePreview(
    val avatarId: String,
    val packageId: String,
    val stickerVersion: String,
    val stickerId: String
)
