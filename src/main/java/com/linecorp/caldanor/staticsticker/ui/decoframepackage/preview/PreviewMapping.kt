/*
 * Converts a SuccessItem into a StickerAdjustmentPreview by copying six same-named fields one to
 * one, so the preview keeps the same image, sizes and transform unchanged.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.ObdeNexPackagePreviewViewModel.PreviewItem.StickerAdjustmentPreview
import com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview.ObdeNexPackagePreviewViewModel.PreviewItem.SuccessItem

fun SuccessItem.toPreviewItem() =
    StickerAdjustmentPreview(
        imageUri = imageUri,
        stickerSize = stickerSize,
        obdeNex = obdeNex,
        obdeNexToolBarItem = obdeNexToolBarItem,
        transformMatrix = transformMatrix,
        originalImageSize = originalImageSize,
    )
