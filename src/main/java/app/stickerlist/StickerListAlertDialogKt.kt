/*
 * Shows at most one sticker-list alert at a time: StickerListAlertDialogHost asks a
 * StickerListAlertDialogState for the current dialog model and draws the composable that matches
 * its variant. Each dialog composable turns its arguments into one alert, built either with the
 * shared showInfoPromptAlertDialog and showActionableAlertDialog helpers or with a custom
 * ldsAlertDialog layout that has an animated image. Closing a dialog always goes through
 * clearAlertDialog on the state. Some variants also get their own onDismiss callback, which runs
 * after the state is cleared.
 */
package app.stickerlist

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog

import app.seldanex.SeldaNexSheetDialog
import app.seldanex.SeldaNexSheetState

import app.R.drawable as ApngImages
import app.R.string as StickerStrings

import app.apng2.ApngAsyncImage

import app.ui.lds.ldsAlertDialog
import app.ui.lds.LdsAlertDialogDefaults

import app.R.string as StringIds

import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.buttons.showInfoPromptAlertDialog

@Composable
fun StickerListAlertDialogHost(
    dialogHostState: StickerListAlertDialogState
) {
    // remember is keyed on the state holder, so recompositions reuse the same clearing lambda
    // until a different state object is passed in.
    val onDismiss = remember(dialogHostState) { { dialogHostState.clearAlertDialog() } }
    // Binding the result to alertDialog lets the is-branches read each variant's fields through a
    // smart cast. Object variants are matched by equality.
    when (val alertDialog = dialogHostState.getAlertDialog()) {
        StickerListAlertDialog.EmailNotVerified -> {
            EmailNotVerifiedAlertDialog(onDismissRequest = onDismiss)
        }

        is StickerListAlertDialog.FirstSticker -> {
            // This variant gets its own onDismiss as well as the host clear. The lambda is keyed
            // on alertDialog, so a new model instance gets a lambda that calls that instance.
            FirstStickerAlertDialog(
                onDismissRequest = remember(onDismiss, alertDialog) {
                    {
                        onDismiss()
                        alertDialog.onDismiss()
                    }
                }
            )
        }

        StickerListAlertDialog.NoStickerForMainSticker -> {
            NoStickerForMainStickerAlertDialog(onDismissRequest = onDismiss)
        }

        is StickerListAlertDialog.HasReachedStickerLimit -> {
            HasReachedStickerLimitAlertDialog(
                onDismissRequest = onDismiss,
                errorMessage = alertDialog.errorMessage
            )
        }

        is StickerListAlertDialog.ReadyToSell -> {
            // Each of the three exits clears the host first and then reports to
            // alertDialog.onDismiss whether publishing happened. Publish passes true; cancel and
            // any other dismissal pass false.
            ReadyToSellAlertDialog(
                stickerType = alertDialog.stickerType,
                onDismissRequest = remember(onDismiss, alertDialog) {
                    {
                        onDismiss()
                        alertDialog.onDismiss(false)
                    }
                },
                onPublishClick = remember(alertDialog, onDismiss) {
                    {
                        // Order is action, then clear, then notify. So onPublishClick runs while
                        // this dialog is still the current one in the state.
                        alertDialog.onPublishClick()
                        onDismiss()
                        alertDialog.onDismiss(true)
                    }
                },
                onCancelClick = remember(alertDialog, onDismiss) {
                    {
                        alertDialog.onCancelClick()
                        onDismiss()
                        alertDialog.onDismiss(false)
                    }
                }
            )
        }

        is StickerListAlertDialog.StickerCountInsufficient -> {
            // minimumStickerCount is used as the format argument of the insufficient-count
            // message. For example, 8 fills the message's placeholder with 8.
            StickerCountInsufficientAlertDialog(
                onDismissRequest = onDismiss,
                minimumStickerCount = alertDialog.minimumStickerCount
            )
        }

        is StickerListAlertDialog.LanviLioDeleteConfirm -> {
            // The model's confirm callback is handed on as is; this host adds no onDismiss
            // wrapping to it.
            LanviLioDeleteConfirmAlertDialog(
                onDismissRequest = onDismiss,
                onConfirmDeleteClick = alertDialog.onConfirmDeleteClick
            )
        }

        is StickerListAlertDialog.SubmissionBlocked -> {
            // blockedReason may be null; SubmissionBlockedAlertDialog supplies the fallback text.
            SubmissionBlockedAlertDialog(
                onDismissRequest = onDismiss,
                blockedReason = alertDialog.blockedReason
            )
        }

        is StickerListAlertDialog.StickerItemDeleteConfirm -> {
            // Title and message come from resource ids carried by the model, so one dialog serves
            // several delete-confirm texts. The cancel callback is passed separately from the
            // dismiss request.
            StickerItemDeleteConfirmAlertDialog(
                titleResId = alertDialog.titleResId,
                messageResId = alertDialog.messageResId,
                onDismissRequest = onDismiss,
                onConfirmDeleteClick = alertDialog.onConfirmDeleteClick,
                onCancelClick = alertDialog.onCancelClick
            )
        }

        is StickerListAlertDialog.SeldaNexForTablet -> {
            // Only the close callback is wrapped here. Permission and settings callbacks come
            // straight from the model.
            SeldaNexSheetDialog(
                stickerProjectCondition = alertDialog.stickerProjectCondition,
                seldaNexHandler = alertDialog.seldaNexHandler,
                onRequestPermission = alertDialog.onRequestPermission,
                onOpenAppSetting = alertDialog.onOpenAppSetting,
                onCloseRequest = remember(onDismiss) {
                    { action: SeldaNexSheetState.ActionType? ->
                        // Deleting keeps the dialog open
                        if (action != SeldaNexSheetState.ActionType.DELETE) {
                            // Any action other than DELETE closes the sheet, including a null
                            // action. For example, a close with action null runs onDismiss, while
                            // DELETE leaves the sheet shown.
                            onDismiss()
                        }
                    }
                }
            )
        }

        is StickerListAlertDialog.AiStickerSurvey -> {
            // Same pattern as FirstSticker: the host clears its state first, then the variant's
            // onDismiss runs.
            AiStickerSurveyDialog(
                onTakeSurvey = alertDialog.onTakeSurvey,
                onDismissRequest = remember(onDismiss, alertDialog) {
                    {
                        onDismiss()
                        alertDialog.onDismiss()
                    }
                }
            )
        }

        // null means no dialog is pending, so nothing is composed.
        null -> { /* Do nothing */ }
    }
}

@Composable
fun EmailNotVerifiedAlertDialog(onDismissRequest: () -> Unit) {
    // The title and text are both fixed string resources, and the dialog has no action besides
    // dismissal.
    showInfoPromptAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(StickerStrings.emailNotVerifiedTitle),
        text = stringResource(StickerStrings.emailNotVerifiedMessage)
    )
}

@Composable
fun FirstStickerAlertDialog(onDismissRequest: () -> Unit) {
    // The only button reuses onDismissRequest, so tapping it behaves exactly like dismissing the
    // dialog. From the host, that clears the state and runs the variant's onDismiss.
    ldsAlertDialog(onDismissRequest = onDismissRequest) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ApngAsyncImage(
                ApngImages.firstSticker,
                null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
            )
            Spacer(modifier = Modifier.height(24.dp))
            LdsAlertDialogDefaults.title(text = stringResource(StickerStrings.firstStickerTitle))
            Spacer(modifier = Modifier.height(8.dp))
            LdsAlertDialogDefaults.content(text = stringResource(StickerStrings.firstStickerMessage))
            Spacer(modifier = Modifier.height(24.dp))
            LdsAlertDialogDefaults.actionButton(text = stringResource(StickerStrings.firstStickerButton), onClick = onDismissRequest)
        }
    }
}

@Composable
fun HasReachedStickerLimitAlertDialog(onDismissRequest: () -> Unit, errorMessage: String) {
    // The title is shared with the insufficient-count dialog, but the body is the server-provided
    // errorMessage, shown verbatim.
    showInfoPromptAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(StickerStrings.stickerCountAlertTitle),
        text = errorMessage
    )
}

@Composable
fun NoStickerForMainStickerAlertDialog(onDismissRequest: () -> Unit) {
    // Unlike the other info prompts, this one sets a cancel label and the Cancel button kind for
    // its single dismiss button.
    showInfoPromptAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(StickerStrings.noMainStickerTitle),
        text = stringResource(StickerStrings.noMainStickerMessage),
        dismissButtonText = stringResource(StickerStrings.cancel),
        buttonType = ButtonKind.Cancel
    )
}

@Composable
fun ReadyToSellAlertDialog(
    stickerType: StickerType,
    onDismissRequest: () -> Unit,
    onPublishClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    ldsAlertDialog(
        onDismissRequest = onDismissRequest,
        shape = LdsAlertDialogDefaults.actionButtonPadding
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ApngAsyncImage(
                ApngImages.readyToSell,
                null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
            )
            Spacer(modifier = Modifier.height(24.dp))
            LdsAlertDialogDefaults.title(text = stringResource(StickerStrings.readyToSellTitle))
            Spacer(modifier = Modifier.height(8.dp))
            // ANIMATION stickers get their own message. Every other StickerType falls through to
            // the general readyToSell text.
            val sellDescRes = when (stickerType) {
                StickerType.ANIMATION -> StickerStrings.readyToSellAnimationMessage
                else -> StickerStrings.readyToSellMessage
            }
            LdsAlertDialogDefaults.content(text = stringResource(sellDescRes))
            Spacer(modifier = Modifier.height(24.dp))
            LdsAlertDialogDefaults.actionButton(text = stringResource(StickerStrings.readyToSellPublish), onClick = onPublishClick)
            Spacer(modifier = Modifier.height(8.dp))
            // Cancel has its own callback, separate from onDismissRequest. The host can then run
            // onCancelClick only when this button is pressed, not when the dialog is dismissed
            // another way.
            LdsAlertDialogDefaults.cancelButton(text = stringResource(StickerStrings.cancel), onClick = onCancelClick)
        }
    }
}

@Composable
fun StickerCountInsufficientAlertDialog(
    onDismissRequest: () -> Unit,
    minimumStickerCount: Int
) {
    // The string resource is formatted with minimumStickerCount as its argument.
    showInfoPromptAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(StickerStrings.stickerCountAlertTitle),
        text = stringResource(StickerStrings.stickerCountInsufficientMessage, minimumStickerCount)
    )
}

@Composable
fun LanviLioDeleteConfirmAlertDialog(
    onDismissRequest: () -> Unit,
    onConfirmDeleteClick: () -> Unit
) {
    // The delete action uses the DangerAction button kind. Confirming calls the model's callback
    // directly.
    showActionableAlertDialog(
        onDismissRequest = onDismissRequest,
        onActionClick = onConfirmDeleteClick,
        title = stringResource(StickerStrings.lanviLioDeleteTitle),
        text = stringResource(StickerStrings.lanviLioDeleteMessage),
        actionButtonText = stringResource(StickerStrings.delete),
        buttonType = ButtonKind.DangerAction
    )
}

@Composable
fun StickerItemDeleteConfirmAlertDialog(
    @StringRes titleResId: Int,
    @StringRes messageResId: Int,
    onDismissRequest: () -> Unit,
    onConfirmDeleteClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    // dismissAction routes the dismiss button to onCancelClick. onDismissRequest still handles
    // other dismissals, so the caller can tell an explicit cancel apart from closing the dialog.
    showActionableAlertDialog(
        onDismissRequest = onDismissRequest,
        onActionClick = onConfirmDeleteClick,
        title = stringResource(titleResId),
        text = stringResource(messageResId),
        actionButtonText = stringResource(StickerStrings.delete),
        dismissAction = onCancelClick,
        buttonType = ButtonKind.DangerAction
    )
}

@Composable
fun SubmissionBlockedAlertDialog(onDismissRequest: () -> Unit, blockedReason: String?) {
    // A null reason falls back to the default message. Any non-null reason is shown as given.
    val message = blockedReason
        ?: stringResource(StickerStrings.submissionBlockedDefaultMessage)
    showInfoPromptAlertDialog(
        onDismissRequest = onDismissRequest,
        title = stringResource(StickerStrings.submissionBlockedTitle),
        text = message
    )
}

@Composable
fun AiStickerSurveyDialog(onTakeSurvey: () -> Unit, onDismissRequest: () -> Unit) {
    // dismissOnClickOutside = false keeps taps outside the dialog from closing it. The other
    // DialogProperties keep their defaults, so back press can still dismiss.
    ldsAlertDialog(
        onDismissRequest = onDismissRequest,
        shape = LdsAlertDialogDefaults.actionButtonPadding,
        properties = DialogProperties(dismissOnClickOutside = false)
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ApngAsyncImage(
                ApngImages.aiStickerSurvey,
                null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(138.dp)
            )
            Spacer(modifier = Modifier.height(24.dp))
            LdsAlertDialogDefaults.title(
                text = stringResource(StringIds.aiStickerSurveyTitle)
            )
            Spacer(modifier = Modifier.height(8.dp))
            LdsAlertDialogDefaults.content(
                text = stringResource(StringIds.aiStickerSurveyMessage),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Taking the survey first runs onTakeSurvey and then onDismissRequest. From the host,
            // that clears the state and calls the variant's onDismiss, so the dialog does not stay
            // open after the survey is started.
            LdsAlertDialogDefaults.actionButton(
                text = stringResource(StringIds.aiStickerSurveyTakeSurvey),
                onClick = remember(onTakeSurvey, onDismissRequest) {
                    {
                        onTakeSurvey()
                        onDismissRequest()
                    }
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The dismiss button runs the same path as any other dismissal, without calling
            // onTakeSurvey.
            LdsAlertDialogDefaults.cancelButton(
                text = stringResource(StringIds.aiStickerSurveyDismiss),
                onClick = onDismissRequest
            )
        }
    }
}
