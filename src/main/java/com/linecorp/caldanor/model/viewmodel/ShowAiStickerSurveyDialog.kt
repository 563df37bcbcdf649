/*
 * Decides whether the AI sticker survey dialog should appear: the first two flags must be true, no
 * survey dialog may already be showing, and the ready-to-sell dialog state must allow it.
 */
package com.linecorp.caldanor.model.viewmodel

suspend fun showAiStickerSurveyDialog(
    stickerImageSize: Boolean,
    shouldShowAiStickerSurveyDialogFlow: Boolean,
    isShowingAiStickerSurveyDialog: Boolean,
    readyToSellDialog: StickerListViewModel.ReadyToSellDialogState,
): Boolean =
    stickerImageSize &&
        shouldShowAiStickerSurveyDialogFlow &&
        !isShowingAiStickerSurveyDialog &&
        readyToSellDialog.canShowAiStickerSurveyAfterDialog
