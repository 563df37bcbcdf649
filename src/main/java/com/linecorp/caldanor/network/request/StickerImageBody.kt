/*
 * Plain holder pairing a sticker image type with its URL and a separate type string, with no
 * serialization annotation.
 */
package com.linecorp.caldanor.network.request

import com.linecorp.caldanor.model.StickerImageType

class StickerImageBody(
    val type: StickerImageType,
    val imageUrl: String,
    val typeString: String,
)
