/*
 * Serializable request body with the same four string identifiers: avatar, package, sticker
 * version and sticker.
 */
package com.linecorp.usersticker.network.request

import kotlinx.serialization.Serializable

@Serializable
data class RequestBodyForGetAvatarStickerUrl(
    val avatarId: String,
    val packageId: String,
    val stickerVersion: String,
    val stickerId: String
)
