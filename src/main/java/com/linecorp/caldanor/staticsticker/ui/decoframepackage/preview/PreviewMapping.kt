package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.ObdeNexPreviewModel.Item.StickerAdjustmentPreview
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.ObdeNexPreviewModel.Item.SuccessItem

/**
 * Fields are passed through one to one. A field added to both types must also be added here.
 */
fun SuccessItem.toPreviewItem() =
    StickerAdjustmentPreview(
        imageUri = imageUri,
        stickerSize = stickerSize,
        obdeNex = obdeNex,
        obdeNexToolBarItem = obdeNexToolBarItem,
        transformMatrix = transformMatrix,
        originalImageSize = originalImageSize,
    )
