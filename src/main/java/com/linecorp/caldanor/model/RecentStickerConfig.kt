/*
 * Presents a specific sticker config under RECENT_STICKER while passing its id and container
 * through from the wrapped config.
 */
package com.linecorp.caldanor.model

class RecentStickerConfig(
    private val referredStickerConfig: SpecificStickerConfig
) : StickerConfig {
    override val category: StickerConfigCategory = StickerConfigCategory.RECENT_STICKER

    override val stickerId: String
        get() = referredStickerConfig.stickerId

    override val pesdkStickerConfigContainer: PesdkStickerConfigContainer
        get() = referredStickerConfig.pesdkStickerConfigContainer
}
