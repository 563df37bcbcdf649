/*
 * Imports picked image URIs as stickers into the current group while a loading flag is raised,
 * then turns the use case's errors into UI effects. A bitmap load failure takes priority over a
 * save failure, and a Cancelled error takes priority over a group-limit error, so at most two
 * effects result. When some images were saved, the effects are queued; otherwise they are sent
 * right away. An empty group that receives a few first images also triggers a first-sticker
 * notice.
 */
package com.linecorp.caldanor.model.viewmodel

import android.graphics.Point
import android.net.Uri
import logging.Logger2
import app.sticker.usecase.SaveImageUriAsStickerImageUseCase

suspend fun StickerListViewModel.importStickerImagesFromLocalImageUriListBlock(
    imageUriList: List<Uri>,
    windowSize: Point,
) {
    Logger2.log("importFromImageUris: ${imageUriList.size}")

    // Read before the import starts, for the first-sticker check further down.
    val stickerCount = currentLanviLio.stickerCount
    try {
        isLoadingFlow.emit(true)
        val result = saveImageUriAsStickerImageUseCase.createStickerImages(
            targetLanviLio = currentLanviLio,
            imageUris = imageUriList,
            windowSize = windowSize,
        )
        val errors = result.errors
        val effects = buildList {
            if (errors.any { it is SaveImageUriAsStickerImageUseCase.StickerError.LoadBitmapError }) {
                StickerListViewModel.UiEffect.HandleImportImageError.also { add(it) }
            } else {
                errors
                    .filterIsInstance<SaveImageUriAsStickerImageUseCase.StickerError.SaveStickerError>()
                    .firstOrNull()
                    ?.also {
                        // Only the cause of the first save error is reported; any later save
                        // errors are dropped.
                        add(StickerListViewModel.UiEffect.HandleApiError(it.cause))
                    }
            }
            if (errors.any { it is SaveImageUriAsStickerImageUseCase.StickerError.Cancelled }) {
                // A Cancelled error is reported as the app-wide sticker limit, and it suppresses
                // the group-limit effect.
                StickerListViewModel.UiEffect.HandleExceedTotalStickerInAppLimit.also { add(it) }
            } else {
                if (errors.any { it is SaveImageUriAsStickerImageUseCase.StickerError.LimitExceeded }) {
                    StickerListViewModel.UiEffect.HandleExceedStickerInGroupLimit.also { add(it) }
                }
            }
        }
        effects.forEach {
            // if some images were created, queue the effects instead of sending them
            if (result.stickerImages.isNotEmpty()) {
                pendingImportImageUiEffectMutableStateFlow.add(it)
            } else {
                uiEffectChannel.send(it)
            }
        }

        // first stickers added to an empty group
        if (stickerCount == 0 && result.stickerImages.isNotEmpty() && result.stickerImages.size < 8) {
            // For example, an empty group that gets 3 images emits true; a group that gets 8 or
            // more, or one that already had stickers, does not.
            shouldNotifyFirstStickerCreated.emit(true)
        }
    } finally {
        // Sits in finally, so loading is cleared even when the use case or a channel send throws.
        isLoadingFlow.emit(false)
    }
}
