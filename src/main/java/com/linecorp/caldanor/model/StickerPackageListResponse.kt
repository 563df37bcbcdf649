/*
 * Pairs a returned list of sticker packages with an optional nextResultAfter value.
 */
package com.linecorp.caldanor.model

data class StickerPackageListResponse(
    val stickerPackages: List<StickerPackage>,
    val nextResultAfter: Long?,
)
