/*
 * Builds the PESDK sticker asset and panel item for one sticker, from either local file paths or
 * URIs. Both constructors give the asset the stickerId, and they pass the same stickerId as both
 * of the item's first two arguments. File paths become ImageSources of file URIs. URIs are wrapped
 * in RemoteImageSource, which fetches the image when PESDK asks for a bitmap. The option mode
 * defaults to INK_STICKER.
 */
package com.linecorp.caldanor.model

import android.net.Uri
import java.io.File
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem

class PesdkStickerConfigContainer {

    val imageStickerAsset: ImageStickerAsset
    val imageStickerItem: ImageStickerItem

    constructor(
        stickerId: String,
        stickerImageFilePath: String,
        stickerThumbnailImageFilePath: String,
        pesdkOptionMode: ImageStickerAsset.ImageStickerAssetOptionMode = defaultStickerOptionMode
    ) {
        val stickerImageSource = ImageSource.create(Uri.fromFile(File(stickerImageFilePath)))
        // The image and the thumbnail are separate sources, and callers may pass the same path for
        // both.
        val stickerThumbnailImageSource = ImageSource.create(Uri.fromFile(File(stickerThumbnailImageFilePath)))
        imageStickerAsset = ImageStickerAsset(
            stickerId, stickerImageSource, pesdkOptionMode
        )
        imageStickerItem = ImageStickerItem(
            stickerId, stickerId, stickerThumbnailImageSource
        )
    }

    constructor(
        stickerId: String,
        stickerImageUri: Uri,
        stickerThumbnailImageUri: Uri,
        pesdkOptionMode: ImageStickerAsset.ImageStickerAssetOptionMode = defaultStickerOptionMode
    ) {
        // The asset and the item each get their own RemoteImageSource, so each fetches and tracks
        // download status on its own.
        imageStickerAsset = ImageStickerAsset(
            stickerId, RemoteImageSource(stickerImageUri), pesdkOptionMode
        )
        imageStickerItem = ImageStickerItem(
            stickerId, stickerId, RemoteImageSource(stickerThumbnailImageUri)
        )
    }

    companion object {
        private val defaultStickerOptionMode = ImageStickerAsset.ImageStickerAssetOptionMode.INK_STICKER
    }

}
