package com.linecorp.caldanor.model

/**
 * Package, version and sticker ids are all strings; stickerIds may be empty or repeat.
 */
data class AvatarStickerImgMeta(
    val packageId: String,
    val stickerVersion: String,
    val stickerIds: List<String>,
)
