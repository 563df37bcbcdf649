/*
 * Concrete sticker sources, each fixing its category and building a PesdkStickerConfigContainer
 * from its inputs: deco stickers from resource ids, LCS stickers from a StickerImage.
 */
package com.linecorp.caldanor.model

sealed class SpecificStickerConfig : StickerConfig {
    class DecoStickerConfig(
        id: String,
        stickerImageResId: Int,
        stickerPreviewImageResId: Int
    ) : SpecificStickerConfig() {
        override val category: StickerConfigCategory = StickerConfigCategory.DECO_STICKER

        override val pesdkStickerConfigContainer: PesdkStickerConfigContainer = PesdkStickerConfigContainer(
            id, stickerImageResId, stickerPreviewImageResId
        )

        /**
         * Fixed at construction, whereas the LCS id is recomputed on each read.
         */
        override val stickerId: String = id
    }

    class LcsStickerConfig(
        val lcsStickerImage: StickerImage
    ) : SpecificStickerConfig() {
        override val category: StickerConfigCategory = StickerConfigCategory.LCS_STICKER

        /**
         * The image URL fills both the image and preview slots, where the deco case passes two
         * separate resource ids.
         */
        override val pesdkStickerConfigContainer: PesdkStickerConfigContainer = PesdkStickerConfigContainer(
            lcsStickerImage.id.toString(),
            lcsStickerImage.imageUrl,
            lcsStickerImage.imageUrl
        )

        override val stickerId: String
            get() = lcsStickerImage.id.toString()
    }
}
