/*
 * Shows a sticker image, read from a file, for preview and lets the user confirm saving it.
 * onCreate takes the mode object and the file path from the intent extras, gives the view model
 * the mode and the decoded bitmap, then builds the Compose screen. The save button opens a
 * confirmation dialog only when the bitmap decoded and is not fully transparent, and confirming
 * asks the view model to save. Outcomes come back through the view model's effect flow, which
 * shows toasts or opens the sticker list. Every analytics event here is tagged as a static image
 * sticker.
 */
package com.linecorp.caldanor.activity

import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.linecorp.caldanor.R
import effect.FlowCollectEffect as CollectEffect
import com.linecorp.caldanor.compose.ui.screen.PreviewImageScreen
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel

import dagger.hilt.android.AndroidEntryPoint
import editor.ui.component.EditorActionableAlertDialog
import event.StickerPreviewEvent
import app.imageutil.isFullyTransparent
import javax.inject.Inject
import app.ui.component.FullLoadingDialog
import navigation.Navigator
import analytics2.ImageCountParam as ItemCount
import analytics2.StickerType2 as StickerStyle
import analytics2.MediaType2
import analytics.AnalyticsTracker as TrackingUtil
import app.extension.applySystemBarStyle
import app.extension.showToast

@AndroidEntryPoint
class PreviewImageActivity : BaseActivity() {
    @Inject
    lateinit var navigator: Navigator

    private val viewModel: EditImageViewModel by viewModels()

    @Inject
    lateinit var trackingUtil: TrackingUtil

    // Read from the launching intent's extras under the given keys
    private val seldaNex: SeldaNex by IntentExtraDelegate("seldaNex")
    private val resultStickerImageFilePath: String by IntentExtraDelegate("resultStickerImageFilePath")

    /**
     * Runs each time the activity becomes visible, so returning to it from the sticker list logs
     * another screen view.
     */
    override fun onStart() {
        super.onStart()
        trackingUtil.logEvent(
            StickerPreviewEvent.screenView(
                vehicle = StickerStyle.STATIC,
                type = MediaType2.IMAGE,
            ),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = true)
        super.onCreate(savedInstanceState)

        // Set before any save, because the sticker-list navigation reads the group id from
        // viewModel.seldaNex.
        viewModel.setSeldaNex(seldaNex)
        // decodeFile yields null when the file is missing or cannot be decoded; that null still
        // reaches setEditedBitmap and makes canBeSaved false.
        val stickerBitmap = resultStickerImageFilePath.let {
            BitmapFactory.decodeFile(it)
        }

        viewModel.setEditedBitmap(stickerBitmap)
        // Computed once per onCreate and captured by the composition, so recomposition never
        // re-runs the transparency check.
        val canBeSaved = stickerBitmap?.let { !isFullyTransparent(it) } ?: false

        setContent {
            // remember keeps the flag across recompositions but not across configuration changes,
            // which rebuild the activity and close the dialog.
            var showConfirmSavingDialog by remember { mutableStateOf(false) }
            // A 1x1 bitmap stands in when decoding failed, so the screen always receives an image;
            // saving stays disabled in that case.
            val imageBitmap = stickerBitmap?.asImageBitmap() ?: ImageBitmap(1, 1)
            PreviewImageScreen(
                imageBitmap = imageBitmap,
                onBackButtonClick = ::logBackButtonClickedEvent,
                canBeSaved = canBeSaved,
                rememberGridState = true,
                onSaveButtonClick = {
                    if (canBeSaved) {
                        // The click is logged even when the dialog does not open, for example for
                        // a transparent image.
                        showConfirmSavingDialog = true
                    }
                    logSaveButtonClickedEvent()
                },
            )
            if (showConfirmSavingDialog) {
                ConfirmSavingDialog(
                    onConfirm = ::onConfirmedSavingSticker,
                    onDismiss = {
                        showConfirmSavingDialog = false
                    },
                    onCancel = ::logCancelStickerSavingEvent,
                )
            }
            // Starts as false, so the loading dialog stays hidden until the view model reports
            // that loading has started.
            val isLoading by viewModel.isLoadingFlow.collectAsStateWithLifecycle(initialValue = false)
            if (isLoading) {
                FullLoadingDialog()
            }

            // Each effect emitted by the view model is handled here: errors show a toast, success
            // shows a toast only in Editing mode, and navigation opens the sticker list.
            CollectEffect(viewModel.effectFlow, block = { effect ->
                when (effect) {
                    is EditImageViewModel.Effect.HandleSaveStickerError -> {
                        showToast(R.string.edit_failed_error)
                    }

                    is EditImageViewModel.Effect.HandleSaveStickerSuccess -> {
                        if (effect.action is SeldaNex.Editing) {
                            showToast(R.string.edit_success)
                        }
                    }

                    is EditImageViewModel.Effect.NavigateToStickerList -> {
                        // finishCreatingFlow is true only when this screen was opened with
                        // SeldaNex.Creating.
                        val intent = navigator.stickerList()
                            .createIntent(
                                lanviLioId = viewModel.seldaNex.lanviLio.id,
                                finishCreatingFlow = seldaNex is SeldaNex.Creating,
                            )
                        // This activity is not finished here, so it stays below the sticker list
                        // on the back stack.
                        startActivity(intent)
                    }
                }
            })
        }
    }

    @Composable
    private fun ConfirmSavingDialog(
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
        onCancel: () -> Unit = {},
    ) {
        // The dialog has no title; the "no" button calls onCancel, and dismissing it in any other
        // way calls onDismiss.
        EditorActionableAlertDialog(
            title = null,
            onDismissRequest = onDismiss,
            onActionButtonClick = onConfirm,
            message = stringResource(R.string.sticker_creation_list_dialog_message_confirm_save),
            actionButtonText = stringResource(R.string.sticker_creation_list_dialog_btn_confirm_save),
            dismissAction = stringResource(R.string.activity_editdata_dialog_msg_no),
            onDismissAction = onCancel,
        )
    }

    /**
     * Logs a back-button analytics event; the click is passed to this method by the screen.
     */
    private fun logBackButtonClickedEvent() {
        trackingUtil.logEvent(
            StickerPreviewEvent.Click.Button.back(
                vehicle = StickerStyle.STATIC,
                type = MediaType2.IMAGE,
            ),
        )
    }

    /**
     * Passed to the dialog as onCancel, so it runs only when the "no" button is pressed.
     */
    private fun logCancelStickerSavingEvent() {
        trackingUtil.logEvent(
            StickerPreviewEvent.Dialog.SaveConfirm.cancel(
                vehicle = StickerStyle.STATIC,
                type = MediaType2.IMAGE,
            ),
        )
    }

    /**
     * Logged on every save click, whether or not the image can be saved.
     */
    private fun logSaveButtonClickedEvent() {
        trackingUtil.logEvent(
            StickerPreviewEvent.Click.Button.save(
                vehicle = StickerStyle.STATIC,
                type = MediaType2.IMAGE,
            ),
        )
    }

    /**
     * Logs the confirm event with an item count of one, since this screen handles a single image,
     * and then starts the save.
     */
    private fun onConfirmedSavingSticker() {
        trackingUtil.logEvent(
            StickerPreviewEvent.Dialog.SaveConfirm.confirm(
                vehicle = StickerStyle.STATIC,
                type = MediaType2.IMAGE,
                ItemCount(1),
            ),
        )
        // Saves from the file path rather than from the bitmap in memory; the view model drives
        // the loading state and emits the result effects.
        viewModel.saveStickerAndLogEvent(resultStickerImageFilePath, null, null)
    }
}
