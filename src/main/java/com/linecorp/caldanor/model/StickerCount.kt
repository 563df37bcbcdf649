package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

/**
 * One entry of the sticker counts a package may hold for a sticker type.
 */
@Serializable
data class StickerCount(
    val number: Int,
)
