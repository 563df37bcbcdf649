/*
 * Describes a sticker in three variants, each as a category id, a sticker id and a PESDK
 * container. LCS stickers take their id from CustomStickerIdFactory and use the local path in
 * imageUrl for both the image and the thumbnail. Downloadable deco stickers parse their image and
 * thumbnail URLs into remote sources. Recent stickers reuse another config's id and container
 * under the recent category.
 */
package com.linecorp.caldanor.model

import android.net.Uri
import stickerid.CustomStickerIdFactory

sealed class StickerConfig(
    val categoryId: String,
    val stickerId: String,
    val pesdkStickerConfigContainer: PesdkStickerConfigContainer
) {

    /**
     * getCustomStickerId is called twice, so the factory must give the same result for the same
     * image id for the two ids to match.
     */
    class LcsStickerConfig(
        val lcsStickerImage: StickerImage
    ) : StickerConfig(
        categoryId = LocalStickerCategory.LCS_STICKER.categoryId,
        stickerId = getCustomStickerId(
            lcsStickerImage
        ),
        pesdkStickerConfigContainer = PesdkStickerConfigContainer(
            stickerId = getCustomStickerId(
                lcsStickerImage
            ),
            stickerImageFilePath = lcsStickerImage.imageUrl,
            stickerThumbnailImageFilePath = lcsStickerImage.imageUrl
        )
    ) {
        companion object {
            fun getCustomStickerId(lcsStickerImage: StickerImage): String =
                CustomStickerIdFactory.create(lcsStickerImage.id)
        }
    }

    /**
     * The caller supplies categoryId. decoSticker.id becomes a string used for both the config id
     * and the PESDK id.
     */
    class DownloadableDecoStickerConfig(
        categoryId: String,
        decoSticker: DecoSticker
    ) : StickerConfig(
        categoryId = categoryId,
        stickerId = decoSticker.id.toString(),
        pesdkStickerConfigContainer = PesdkStickerConfigContainer(
            stickerId = decoSticker.id.toString(),
            stickerImageUri = Uri.parse(decoSticker.imageUrl),
            stickerThumbnailImageUri = Uri.parse(decoSticker.thumbnailUrl)
        )
    )

    /**
     * Shares the referred config's container object, so any RemoteImageSource download state is
     * shared as well.
     */
    class RecentStickerConfig(
        referredStickerConfig: StickerConfig
    ) : StickerConfig(
        categoryId = LocalStickerCategory.RECENT_STICKER.categoryId,
        stickerId = referredStickerConfig.stickerId,
        pesdkStickerConfigContainer = referredStickerConfig.pesdkStickerConfigContainer
    )

}
