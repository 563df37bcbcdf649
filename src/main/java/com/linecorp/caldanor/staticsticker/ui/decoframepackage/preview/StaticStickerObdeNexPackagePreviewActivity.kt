/*
 * Shows a Compose preview of a sticker package built from picked image URIs and the package's
 * decoframes, lets the user adjust or replace each sticker, and then saves or discards the result.
 * Both inputs come from intent extras. Generation starts once from a LaunchedEffect, the screen
 * renders the view model's uiState, and its one-shot effects lead to navigation, a dialog or a
 * snackbar. Dialog visibility, the selected sticker and the loading overlay are Compose state
 * fields on the activity, so coroutine callbacks and composables share them. Save, edit and
 * replace each show the overlay and hide it in invokeOnCompletion.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.linecorp.caldanor.activity.IntentExtraDelegate
import com.linecorp.caldanor.gallery.PickGalleryMediaResult
import com.linecorp.caldanor.gallery.PickGalleryMediaContract
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.usersticker.staticsticker.R
import app.extension.applySystemBarStyle as enableEdgeToEdgeEffect
import app.extension.getWindowSize as windowSize
import app.imageutil.computeThumbnailSize
import app.screen.PackagePreviewScreen
import app.ui.component.FullLoadingDialog
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import ui.theme.AppTheme as CaldaNorTheme
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.RouteNavigator.LanviLioRouteFactory.StickerListOrigin.FromObdeNexPackagePreviewWithNewStickers
import analytics.AnalyticsTracker
import logging.CompositeLogger
import logging.LogTag
import obdenex.GenerateStaticStickerObdeNexPackageFlowUseCase
import effect.FlowCollectEffect
import melravan.GalleryLauncher
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class StaticStickerObdeNexPackagePreviewActivity : HiltStaticStickerObdeNexPackagePreviewActivity() {

    @Inject
    lateinit var navigator: RouteNavigator

    @Inject
    lateinit var galleryNavigator: GalleryLauncher

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    /**
     * Scoped to the activity's ViewModelStore, so generated stickers and pending work survive
     * configuration changes even though the composables here are rebuilt.
     */
    private val viewModel: ObdeNexPackagePreviewViewModel by viewModels()
    /**
     * Read under the key shown when first used. Generation in the LaunchedEffect is the only
     * reader.
     */
    private val imageUris by IntentExtraDelegate<List<Uri>>("pickedImageUris")
    /**
     * Supplies the decoframes for generation, and its id is attached to every analytics event sent
     * from this screen.
     */
    private val obdeNexPackage by IntentExtraDelegate<ObdeNexPackageDetail>("obdenexPackage")
    private var discardDialogVisible by mutableStateOf(false)
    private var progressVisible by mutableStateOf(false)
    /**
     * A non-null value opens the adjustment dialog and blurs the screen behind it.
     * replaceStickerItem reads it to know which sticker the gallery result replaces.
     */
    private var selectedItem by mutableStateOf<ObdeNexPackagePreviewViewModel.PreviewItem.StickerAdjustmentPreview?>(null)
    private var dialogState by mutableStateOf<PreviewAlertDialogType?>(null)
    /**
     * The same host goes to the adjustment dialog and is used by HandleCommonError, so generation
     * errors appear as snackbars on it.
     */
    private val snackbarState = SnackbarHostState()
    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires. Only a single-photo replacement is handled; every other result is
     * ignored.
     */
    private val galleryLauncher = registerForActivityResult(PickGalleryMediaContract()) {
        when (it) {
            is PickGalleryMediaResult.ReplaceSinglePhoto -> replaceStickerItem(it.selectedImageUri)
            else -> Unit
        }
    }

    @Composable
    private fun RenderActivityContent() {
        // The empty UiState() is shown until the first emission arrives, and collection pauses
        // while the lifecycle is below STARTED.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle(ObdeNexPackagePreviewViewModel.UiState())
        ObdeNexPackageScreen(
            obdeNexPackagePreviewUiState = uiState,
            modifier = Modifier
                .fillMaxWidth()
                .let { modifier ->
                    if (selectedItem != null) {
                        // The blur is a visual hint that the adjustment dialog is in front; it
                        // does not block input.
                        modifier.blur(1.dp)
                    } else {
                        modifier
                    }
                },
            onBack = {
                trackingUtil.logEvent(PackagePreviewScreen.PackagePreviewSection.PackagePreviewEvents.onBack(obdeNexPackage.id))
                discardDialogVisible = true
            },
            onSave = {
                trackingUtil.logEvent(PackagePreviewScreen.PackagePreviewSection.PackagePreviewEvents.onSave(obdeNexPackage.id))
                saveObdeNexPackage()
            },
            onStickerItemClicked = {
                trackingUtil.logEvent(PackagePreviewScreen.PackagePreviewSection.PackagePreviewEvents.onAdjust(obdeNexPackage.id))
                selectedItem = it.toPreviewItem()
            },
            onStickerEditRequested = {
                handleStickerError(it.error)
                viewModel.regenerateErrorStickerItem(it)
            },
        )

        // Dismissing and Cancel both log onNo and only close the dialog. Only confirm deletes temp
        // files and finishes.
        if (discardDialogVisible) {
            DiscardDialog(
                onDismiss = {
                    trackingUtil.logEvent(PackagePreviewScreen.PackageDiscardDialogSection.PackageDiscardDialogEvents.onNo(obdeNexPackage.id))
                    discardDialogVisible = false
                },
                onCancel = {
                    trackingUtil.logEvent(PackagePreviewScreen.PackageDiscardDialogSection.PackageDiscardDialogEvents.onNo(obdeNexPackage.id))
                    discardDialogVisible = false
                },
                onConfirm = {
                    trackingUtil.logEvent(PackagePreviewScreen.PackageDiscardDialogSection.PackageDiscardDialogEvents.onGoBack(obdeNexPackage.id))
                    discardDialogVisible = false
                    discardChangesAndFinish()
                },
            )
        }

        // Driven by the save, edit and replace coroutines, so it stays up for as long as each
        // suspending view-model call runs.
        if (progressVisible) {
            FullLoadingDialog()
        }

        // Closing the dialog either way clears the state. Only the InsufficientStorage type logs a
        // storage-dialog event on confirm.
        dialogState.let {
            if (it != null) {
                PreviewAlertDialog(
                    it,
                    onDismiss = { dialogState = null },
                    onConfirm = {
                        if (it is PreviewAlertDialogType.InsufficientStorage) {
                            trackingUtil.logEvent(PackagePreviewScreen.PackageStorageDialogSection.PackageStorageDialogEvents.onOk(obdeNexPackage.id))
                        }
                        dialogState = null
                    },
                )
            }
        }

        selectedItem?.let {
            // Cancel and reset only log here; selectedItem is cleared only in onDismiss. Replace
            // opens the gallery with the current image, and the picked photo returns through
            // galleryLauncher to replaceStickerItem.
            FacePositionAdjustmentDialog(
                item = it,
                onDismiss = {
                    selectedItem = null
                },
                onCancel = {
                    trackingUtil.logEvent(PackagePreviewScreen.PackageAdjustDialogSection.PackageAdjustDialogEvents.onCancel(obdeNexPackage.id))
                },
                onReset = {
                    trackingUtil.logEvent(PackagePreviewScreen.PackageAdjustDialogSection.PackageAdjustDialogEvents.onReset(obdeNexPackage.id))
                },
                onSave = { matrix ->
                    trackingUtil.logEvent(PackagePreviewScreen.PackageAdjustDialogSection.PackageAdjustDialogEvents.onOk(obdeNexPackage.id))
                    editStickerItem(it, matrix)
                },
                onReplace = {
                    trackingUtil.logEvent(PackagePreviewScreen.PackageAdjustDialogSection.PackageAdjustDialogEvents.onReplace(obdeNexPackage.id))
                    galleryNavigator.launchReplaceImage(galleryLauncher, it.imageUri)
                },
                snackbarHostState = snackbarState,
            )
        }

        // Keyed on Unit, so it runs once while this composition lives. A recreated activity
        // composes again and calls generation again. The sticker size is derived from the current
        // window size.
        LaunchedEffect(Unit) {
            viewModel.generateStaticStickerObdeNexPackage(
                imageUris,
                obdeNexPackage.decoframes,
                stickerSize = computeThumbnailSize(windowSize()),
            )
        }

        // Effects are collected only while this content is composed, and each one is routed
        // through processUIEffect.
        FlowCollectEffect(viewModel.uiEffect) {
            processUIEffect(it)
        }
    }

    private fun processUIEffect(it: ObdeNexPackagePreviewViewModel.Effect) {
        when (it) {
            is ObdeNexPackagePreviewViewModel.Effect.MoveToStickerList -> {
                navigateToLanviLio(it.lanviLio)
            }

            is ObdeNexPackagePreviewViewModel.Effect.ErrorEffect.ShowSaveError -> {
                // A save failure maps to the storage dialog type, whose confirm logs the storage
                // OK event.
                dialogState = PreviewAlertDialogType.InsufficientStorage(R.string.error_title, R.string.error_body, R.string.ok)
            }

            is ObdeNexPackagePreviewViewModel.Effect.ErrorEffect.HandleCommonError -> {
                // showSnackbar suspends until the snackbar is dismissed, so it runs in its own
                // coroutine and does not block effect collection.
                lifecycleScope.launch {
                    snackbarState.showSnackbar(getString(R.string.generating_error))
                }
            }

            else -> {
                // Every remaining effect opens the general error dialog. None of them carries a
                // throwable, so null is logged.
                dialogState = PreviewAlertDialogType.GeneralError(R.string.save_error_title, R.string.save_error_body, R.string.ok)
                // Logged after the dialog state is set, with the effect's class name as the only
                // detail.
                CompositeLogger.error(
                    null,
                    LogTag.DECO_FRAME_PACKAGE_ERROR,
                    "Error during saving deco frame package. Effect: ${it::class.java.simpleName}",
                )
            }
        }
    }

    private fun replaceStickerItem(uri: Uri) {
        lifecycleScope.launch {
            // The overlay is shown before the null check. If no item is selected the coroutine
            // returns early, and invokeOnCompletion still hides the overlay.
            progressVisible = true
            val item = selectedItem ?: return@launch
            // A null result leaves the current item unchanged. A new item replaces selectedItem,
            // so the open dialog shows the replacement.
            viewModel.prepareReplacementStickerItem(item, uri)?.let {
                selectedItem = it
            }
        }.invokeOnCompletion {
            // A job's completion handler also runs on cancellation or failure, so the overlay
            // never stays up after the coroutine ends.
            progressVisible = false
        }
    }

    private fun saveObdeNexPackage() {
        lifecycleScope.launch {
            progressVisible = true
            val screenSize = windowSize()
            // The return value is ignored. Navigation or an error dialog happens only if the view
            // model emits a matching effect.
            viewModel.saveObdeNexPackage(screenSize)
        }.invokeOnCompletion {
            progressVisible = false
        }
    }

    private fun discardChangesAndFinish() {
        lifecycleScope.launch {
            // Temp files are deleted before finish. If lifecycleScope is cancelled first, for
            // example because the activity is destroyed, finish is not reached.
            viewModel.deleteObdeNexPackageTempFiles()
            finish()
        }
    }

    private fun editStickerItem(item: ObdeNexPackagePreviewViewModel.PreviewItem.StickerAdjustmentPreview, matrix: Matrix) {
        lifecycleScope.launch {
            progressVisible = true
            // The item comes from the dialog's lambda, not from selectedItem, and selectedItem is
            // not cleared here.
            viewModel.editStickerItem(
                item,
                matrix,
            )
        }.invokeOnCompletion {
            progressVisible = false
        }
    }

    private fun handleStickerError(error: GenerateStaticStickerObdeNexPackageFlowUseCase.ProcessingError) {
        // Only the two download-failure kinds log a retry event. Any other error goes straight to
        // regeneration without tracking.
        when (error) {
            is GenerateStaticStickerObdeNexPackageFlowUseCase.ProcessingError.DownloadFailure.DownloadError ->
                trackingUtil.logEvent(PackagePreviewScreen.PackagePreviewSection.PackagePreviewEvents.onDownloadRetry(obdeNexPackage.id))

            is GenerateStaticStickerObdeNexPackageFlowUseCase.ProcessingError.DownloadFailure.NoDownloadError ->
                trackingUtil.logEvent(PackagePreviewScreen.PackagePreviewSection.PackagePreviewEvents.onStorageRetry(obdeNexPackage.id))

            else -> Unit
        }
    }

    @Composable
    fun DiscardDialog(
        onDismiss: () -> Unit,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
    ) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onConfirm) {
                    Text(text = stringResource(R.string.discard_dialog_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = onCancel) {
                    Text(text = stringResource(R.string.discard_dialog_cancel))
                }
            },
            title = { Text(text = stringResource(R.string.discard_dialog_title)) },
            text = { Text(text = stringResource(R.string.discard_dialog_message)) },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The system bar style is applied before super.onCreate and before any content is set.
        enableEdgeToEdgeEffect(true)
        super.onCreate(savedInstanceState)
        setContent {
            CaldaNorTheme {
                RenderActivityContent()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the gallery picker logs the open event again.
        trackingUtil.logEvent(PackagePreviewScreen.openPackagePreview(obdeNexPackage.id))
    }

    private fun navigateToLanviLio(lanviLio: LanviLio) {
        startActivity(
            navigator.tabIntentFactory.newIntentRedirectToStickerList(
                lanviLio.id,
                FromObdeNexPackagePreviewWithNewStickers,
            ),
        )
        // Finishing after the redirect removes the preview from the back stack, so Back from the
        // sticker list does not return here.
        finish()
    }
}
