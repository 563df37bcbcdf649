/*
 * Serializable sticker package metadata: package id, sticker version and its sticker ids.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

@Serializable
data class AvatarStickerImgMeta(
    val packageId: String,
    val stickerVersion: String,
    val stickerIds: List<String>,
)
