/*
 * Shows a finished static sticker as a preview and lets the user save it after a confirmation
 * step. onCreate passes the intent's seldaNex to the edit view model and asks the simulator view
 * model to load the bitmap from the result file path. The Compose content then follows the
 * simulator's UI state: a loading screen, the preview, or a toast and finish on failure. Saving
 * runs through a confirm dialog and the edit view model, whose effect flow drives the result
 * toasts and the redirect to the sticker list. Analytics events are logged on open, back, save and
 * cancel.
 */
package com.linecorp.caldanor.activity

import analytics.AnalyticsTracker as TrackingUtil
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel
import com.linecorp.caldanor.model.viewmodel.StickerSimulatorViewModel
import app.buttons.showActionableAlertDialog as ConfirmationDialog
import effect.FlowCollectEffect
import app.network.ApiException
import app.screen.StickerPreviewScreen
import app.screen.StickerPreviewScreen.StickerPreviewDialogSection.StickerPreviewDialogEvents
import app.screen.StickerPreviewScreen.StickerPreviewSection.StickerPreviewEvents
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.ui.component.FullLoadingDialog
import app.caldanor.routing.RouteNavigator
import analytics2.MediaType2 as MediaType
import analytics2.StickerType2 as StickerType
import screens.CommonLoadingScreen as FullScreenLoading
import app.R.string as StickerStrings
import app.sticker.screen.SimulatorMode
import app.sticker.screen.StaticStickerSimulatorScreen as StickerSimulatorContent
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.extension.showToast
import app.extension.applySystemBarStyle

class StaticStickerSimulatorActivity : StaticStickerSimulatorHiltActivity() {

    /**
     * Each of the three extras is held as a delegate field plus a property read through it, keyed
     * by the string shown.
     */
    private val seldaNexProperty = IntentExtraDelegate<SeldaNex>("seldaNex")
    private val seldaNex: SeldaNex by seldaNexProperty

    private val resultImageFilePathProperty = IntentExtraDelegate<String>("resultStickerImageFilePath")
    private val resultStickerImageFilePath: String by resultImageFilePathProperty

    private val projectOutputFilePathProperty =
        IntentExtraDelegate<String>("staticStickerProjectOutputFilePath")
    /**
     * The key names a file path while the property is called a URL; the value is passed unchanged
     * to the save call as projectOutputUrl.
     */
    private val projectOutputUrl: String by projectOutputFilePathProperty

    /**
     * Both view models come from viewModels(), so they are scoped to this activity and outlive
     * configuration changes.
     */
    private val editImageViewModel: EditImageViewModel by viewModels()
    private val stickerSimulatorViewModel: StickerSimulatorViewModel by viewModels()
    /**
     * Computed once on first access, so it reflects whatever seldaNex the view model holds at
     * that moment. It is null for Cropping and UnitTest.
     */
    private val creationSource: StickerCreationSource? by lazy {
        when (val seldaNex = editImageViewModel.seldaNex) {
            is SeldaNex.Creating -> seldaNex.creationSource
            is SeldaNex.Editing -> seldaNex.stickerImage.creationSource
            is SeldaNex.Cropping,
            is SeldaNex.UnitTest,
            -> null
        }
    }

    @Inject
    lateinit var trackingUtil: TrackingUtil

    @Inject
    lateinit var navigator: RouteNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        // The system bar style is applied before super.onCreate, ahead of any content being set.
        applySystemBarStyle(
            true,
        )
        super.onCreate(savedInstanceState)
        // This must run before anything reads creationSource, because that lazy value is computed
        // from the view model's seldaNex and is cached on first access.
        editImageViewModel.setSeldaNex(seldaNex)
        // The simulator's UI state stays Loading until this load reports a bitmap or a failure.
        stickerSimulatorViewModel.loadStickerBitmap(resultStickerImageFilePath)
        // Registering here puts the callback in the dispatcher before any back press can arrive.
        handleBackPressed()

        setContent {
            renderActivityContent()
        }
    }

    override fun onStart() {
        // onStart runs each time the activity becomes visible, so the open event is logged again
        // after returning from the background.
        super.onStart()
        trackingUtil.logEvent(
            StickerPreviewScreen.openStickerPreview(
                StickerType.STATIC,
                MediaType.IMAGE,
            ),
        )
    }

    private fun handleBackPressed() {
        // addCallback with a lambda adds an enabled callback, so it replaces the default finish;
        // the screen's back button also routes here through onBackPressed().
        onBackPressedDispatcher.addCallback { onBackPressedHandler() }
    }

    private fun onBackPressedHandler() {
        // finish() sits inside the coroutine, so it runs only after the temp-file cleanup call
        // returns; if the scope is cancelled first, neither step completes.
        lifecycleScope.launch {
            editImageViewModel.deleteStaticStickerTempFiles()
            finish()
        }
    }

    private fun logBackButtonClickedEvent() {
        trackingUtil.logEvent(
            StickerPreviewEvents.onBack(
                StickerType.STATIC,
                MediaType.IMAGE,
            ),
        )
    }

    private fun logCancelStickerSavingEvent() {
        trackingUtil.logEvent(
            StickerPreviewDialogEvents.onCancel(
                StickerType.STATIC,
                MediaType.IMAGE,
            ),
        )
    }

    private fun logConfirmSaveEvent() {
        trackingUtil.logEvent(
            StickerPreviewEvents.onSave(
                StickerType.STATIC,
                MediaType.IMAGE,
            ),
        )
    }

    /**
     * This is typically the first read of creationSource, which happens after onCreate has set
     * seldaNex, so the cached value matches the intent.
     */
    private fun onConfirmedSavingSticker() {
        editImageViewModel.saveStickerAndLogEvent(
            resultStickerImageFilePath = resultStickerImageFilePath,
            projectOutputUrl = projectOutputUrl,
            stickerCreationSource = creationSource,
        )
    }

    @Composable
    private fun renderActivityContent() {
        // Loading is the starting value until the flow emits, so the first frame always shows the
        // loading screen.
        val uiState by stickerSimulatorViewModel.uiStateFlow.collectAsStateWithLifecycle(
            StickerSimulatorViewModel.UiState.Loading,
        )
        when (uiState) {
            is StickerSimulatorViewModel.UiState.Loading -> {
                FullScreenLoading()
            }

            is StickerSimulatorViewModel.UiState.Loaded -> {
                // uiState is a delegated property, so a smart cast does not apply and an explicit
                // cast is needed.
                val loadedUiState = uiState as StickerSimulatorViewModel.UiState.Loaded
                // This runs during composition, so it is repeated on every recomposition of the
                // Loaded branch.
                editImageViewModel.setEditedBitmap(loadedUiState.stickerBitmap)
                StickerSimulatorScreen(
                    bitmap = loadedUiState.stickerBitmap,
                    canSave = loadedUiState.canStickerBeSaved,
                )
            }

            // LoadingFailure is matched without "is", so it is a single object. The toast and
            // finish run inside composition and could repeat if recomposition happens before the
            // activity closes.
            StickerSimulatorViewModel.UiState.LoadingFailure -> {
                editImageViewModel.setEditedBitmap(null)
                showToast(
                    this,
                    StickerStrings.sticker_load_error,
                )
                finish()
            }
        }
    }

    @Composable
    private fun StickerSimulatorScreen(
        bitmap: Bitmap,
        canSave: Boolean,
    ) {
        // Plain remember means the dialog's open state resets on configuration change.
        val showConfirmSaveDialog = remember { mutableStateOf(false) }
        StickerSimulatorContent(
            SimulatorMode.Edit(
                canSave,
                {
                    // canSave is the value captured from the Loaded state when this lambda was
                    // built.
                    onSaveStickerConfirmed(
                        canSave = canSave,
                        showConfirmSaveDialog = showConfirmSaveDialog,
                    )
                },
            ),
            stickerBitmap = bitmap.asImageBitmap(),
            onBackClick = {
                logBackButtonClickedEvent()
                onBackPressedDispatcher.onBackPressed()
            },
        )
        if (showConfirmSaveDialog.value) {
            // The dialog stays shown while the flag is true; only the dismiss callback clears it
            // here.
            ConfirmSavingDialog(
                onSaveClick = ::onConfirmedSavingSticker,
                onDismissDialog = { onSaveDialogDismissed(showConfirmSaveDialog) },
                onCancelClick = ::logCancelStickerSavingEvent,
            )
        }
        // The full-screen loading dialog overlays the preview while the edit view model reports
        // loading, and false is used until the flow emits.
        if (editImageViewModel.isLoadingFlow.collectAsStateWithLifecycle(false).value) {
            FullLoadingDialog()
        }
        FlowCollectEffect(editImageViewModel.effectFlow) { effect ->
            when (effect) {
                is EditImageViewModel.Effect.NavigateToStickerList -> {
                    // This uses the intent's seldaNex, which matches the view model's value
                    // once it is set in onCreate. Cropping and UnitTest give no origin, so the
                    // list opens with a null origin.
                    val fragmentOrigin = when (seldaNex) {
                        is SeldaNex.Creating -> {
                            // Only a Creating sticker with a GoogleAI source gets the
                            // AI-generation origin; any other or null source falls to the editor
                            // origin.
                            if (creationSource is StickerCreationSource.GoogleAI) {
                                RouteNavigator.LanviLioRouteFactory
                                    .StickerListOrigin.FromAiStickerGenerationWithNewSticker
                            } else {
                                RouteNavigator.LanviLioRouteFactory
                                    .StickerListOrigin.FromEditorWithNewSticker
                            }
                        }
                        is SeldaNex.Editing -> {
                            // Edited stickers always use the edited-sticker origin, whatever their
                            // creation source.
                            RouteNavigator.LanviLioRouteFactory
                                .StickerListOrigin.FromEditorWithEditedSticker
                        }
                        is SeldaNex.Cropping -> null
                        is SeldaNex.UnitTest -> null
                    }

                    // The group id comes from the view model's seldaNex, the same value
                    // assigned in onCreate.
                    startActivity(
                        navigator.tabIntentFactory.newIntentRedirectToStickerList(
                            editImageViewModel.seldaNex.lanviLio.id,
                            fragmentOrigin,
                        ),
                    )
                }

                is EditImageViewModel.Effect.HandleSaveStickerSuccess -> {
                    // A success toast appears only for edits; for Creating, nothing is shown by
                    // this branch.
                    if (effect.action is SeldaNex.Editing) {
                        showToast(
                            this,
                            StickerStrings.sticker_edited,
                        )
                    }
                }

                is EditImageViewModel.Effect.HandleSaveStickerError -> {
                    // The safe cast sends non-ApiException errors, and ApiExceptions of any other
                    // kind, to the generic save error message.
                    if ((effect.error as? ApiException)?.kind == ApiException.ErrorKind.NETWORK) {
                        showToast(
                            this,
                            StickerStrings.save_error_network,
                        )
                    } else {
                        showToast(
                            this,
                            StickerStrings.save_error,
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun ConfirmSavingDialog(
        onSaveClick: () -> Unit,
        onDismissDialog: () -> Unit,
        onCancelClick: () -> Unit = {},
    ) {
        // Arguments are positional: dismiss, save, title, message, confirm label, then cancel;
        // reordering them would wire callbacks to the wrong buttons.
        ConfirmationDialog(
            onDismissDialog,
            onSaveClick,
            stringResource(StickerStrings.confirm_saving_title),
            stringResource(StickerStrings.confirm_saving_message),
            stringResource(StickerStrings.save),
            onCancelClick,
        )
    }

    // The confirm event is logged on every click; the dialog only opens when the sticker can be saved.
    private fun onSaveStickerConfirmed(
        canSave: Boolean,
        showConfirmSaveDialog: MutableState<Boolean>,
    ) {
        // When canSave is false, the click opens no dialog but still logs the save event.
        if (canSave) {
            showConfirmSaveDialog.value = true
        }
        logConfirmSaveEvent()
    }

    private fun onSaveDialogDismissed(showConfirmSaveDialog: MutableState<Boolean>) {
        // Clearing the flag removes the dialog from the composition on the next recomposition.
        showConfirmSaveDialog.value = false
    }
}
