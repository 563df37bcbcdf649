/*
 * Models each alert the sticker list screen can show as one sealed type, so a `when` over it can
 * cover every case without an `else` branch. Data subtypes carry the resource IDs, values and
 * callbacks their dialog needs, and the dialog's buttons report back through those lambdas.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerProjectCondition
import com.linecorp.caldanor.model.StickerType
import res.R
import app.seldanex.SeldaNexHandler

sealed class StickerListAlertDialog {
    /**
     * Callers may omit the title and message, which then fall back to the default dialog strings.
     */
    data class StickerItemDeleteConfirm(
        val titleResId: Int = R.string.dialog_title_default,
        val messageResId: Int = R.string.dialog_message_default,
        val onConfirmDeleteClick: () -> Unit,
        val onCancelClick: () -> Unit
    ) : StickerListAlertDialog()

    data class LanviLioDeleteConfirm(
        val onConfirmDeleteClick: () -> Unit
    ) : StickerListAlertDialog()

    /**
     * Unlike the other dismiss callbacks in this hierarchy, `onDismiss` here takes a Boolean.
     */
    data class ReadyToSell(
        val stickerType: StickerType,
        val onPublishClick: () -> Unit,
        val onCancelClick: () -> Unit,
        val onDismiss: (Boolean) -> Unit
    ) : StickerListAlertDialog()

    data class StickerCountInsufficient(
        val minimumStickerCount: Int
    ) : StickerListAlertDialog()

    data class SeldaNexForTablet(
        val stickerProjectCondition: StickerProjectCondition,
        val seldaNexHandler: SeldaNexHandler,
        val onRequestPermission: (StickerImage) -> Unit,
        val onOpenAppSetting: () -> Unit
    ) : StickerListAlertDialog()

    data class AiStickerSurvey(
        val onTakeSurvey: () -> Unit,
        val onDismiss: () -> Unit
    ) : StickerListAlertDialog()

    data class FirstSticker(
        val onDismiss: () -> Unit
    ) : StickerListAlertDialog()

    /**
     * Dialogs that need no data are singleton objects, so every reference is the same instance.
     */
    object NoStickerForMainSticker : StickerListAlertDialog()

    object EmailNotVerified : StickerListAlertDialog()

    data class HasReachedStickerLimit(
        val errorMessage: String
    ) : StickerListAlertDialog()

    /**
     * The reason is nullable, so whatever shows this dialog has to handle it being absent.
     */
    data class SubmissionBlocked(
        val blockedReason: String?
    ) : StickerListAlertDialog()
}
