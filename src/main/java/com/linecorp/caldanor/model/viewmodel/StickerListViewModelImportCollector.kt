/*
 * Turns download status updates into view-model state: while items are in progress it publishes
 * the success ratio, and once finished it clears progress, builds error effects, then queues or
 * sends them depending on whether any images came back.
 */
package com.linecorp.caldanor.model.viewmodel

import app.sticker.usecase.DownloadExternalImageUseCase
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel.UiEffect
import kotlinx.coroutines.flow.FlowCollector

class StickerListViewModelImportCollector(
    val model: StickerListViewModel,
) : FlowCollector<DownloadExternalImageUseCase.Status> {
    override suspend fun emit(value: DownloadExternalImageUseCase.Status) {
        // In-progress is checked first, so a status reporting both only updates progress.
        if (value.hasInProgressItems()) {
            model.importingImageProgressMutableFlow.emit(value.getSuccessRatio())
        } else if (value.isFinished()) {
            model.importingImageProgressMutableFlow.emit(null)
            val uiEffects = mutableListOf<UiEffect>()
            if (value.hasRecoverableError()) {
                uiEffects += UiEffect.HandleImportImageError
            }
            // Timeout wins over limit-exceeded, so at most one of these two effects is added.
            if (value.hasTimeoutError()) {
                uiEffects += UiEffect.HandleExceedTotalStickerInAppLimit
            } else if (value.hasLimitExceededError()) {
                uiEffects += UiEffect.HandleExceedStickerInGroupLimit
            }

            val stickers = value.getStickerImages()
            // With images imported, effects wait in the pending collection; with none, they go
            // straight to the channel.
            uiEffects.forEach { uiEffect ->
                if (stickers.isNotEmpty()) {
                    model.pendingImportImageUiEffectMutableStateFlow.add(uiEffect)
                } else {
                    model.uiEffectChannel.send(uiEffect)
                }
            }

            // Flag the first-sticker-created notice when some, but fewer than 8, images were imported.
            if (stickers.isNotEmpty() && stickers.size < 8) {
                model.shouldNotifyFirstStickerCreated.emit(true)
            }
        }
    }
}
