/*
 * Shows a finished animated sticker in a simulator screen and lets the user save it into a sticker
 * group. newIntent packs the group, project output, media source and optional sticker being edited
 * into extras, and onCreate reads them back and builds the Compose UI. Tapping the title opens a
 * confirmation dialog whose confirm hands the data to the view model, which answers through
 * effectFlow by opening the sticker list or showing a toast. Back presses delete temporary files
 * before finishing, and the helper methods log screen, back, sticker, save and cancel analytics
 * events keyed by media source type.
 */
package com.linecorp.caldanor.animatedsticker.activity

import app.sticker.screen.SimulatorMode
import app.sticker.screen.AnimatedStickerSimulatorScreen
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerMediaSource
import app.screen.StickerPreviewScreen
import animatedsticker.viewmodel.AnimatedStickerViewModel
import effect.FlowCollectEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch
import androidx.compose.ui.res.stringResource
import app.ui.component.FullLoadingDialog
import app.project.store.ProjectCompositionStore
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.RouteNavigator.LanviLioRouteFactory.StickerListOrigin
import analytics.AnalyticsTracker
import app.extension.showToast
import app.extension.toMediaSourceType
import analytics2.StickerType2
import app.buttons.showActionableAlertDialog
import app.R.string as Strings

class AnimatedStickerSimulatorActivity : InjectableAnimatedStickerSimulatorActivity() {

    companion object {
        private const val KEY_STICKER_GROUP = "KEY_STICKER_GROUP"
        private const val KEY_PROJECT_OUTPUT = "KEY_PROJECT_OUTPUT"
        private const val KEY_STICKER_MEDIA_SOURCE = "KEY_STICKER_MEDIA_SOURCE"
        private const val KEY_STICKER_IMAGE = "KEY_STICKER_IMAGE"

        /**
         * The extras written here are read back in onCreate and in mediaSource, so a key or type
         * changed on one side must change on the other; lanviLio and stickerImageToEdit may be
         * null and then read back as null.
         */
        fun newIntent(
            context: Context,
            lanviLio: LanviLio?,
            projectOutput: ProjectOutput,
            stickerMediaSource: StickerMediaSource,
            stickerImageToEdit: StickerImage?
        ): Intent {
            return Intent(context, AnimatedStickerSimulatorActivity::class.java).apply {
                // The Parcelable casts pick the Parcelable overload of putExtra, which matches the
                // getParcelableExtra reads in onCreate.
                putExtra(KEY_STICKER_GROUP, lanviLio as Parcelable?)
                putExtra(KEY_PROJECT_OUTPUT, projectOutput as Parcelable)
                putExtra(KEY_STICKER_MEDIA_SOURCE, stickerMediaSource)
                putExtra(KEY_STICKER_IMAGE, stickerImageToEdit)
            }
        }
    }

    @Inject
    lateinit var projectCompositionStore: ProjectCompositionStore

    @Inject
    lateinit var navigator: RouteNavigator

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    private val viewModel: AnimatedStickerViewModel by viewModels()

    /**
     * Read lazily from the intent on first use and then cached; a missing or differently typed
     * extra yields null, and the typed getter is only called on API 33 and above, where it exists.
     */
    private val mediaSource: StickerMediaSource? by lazy {
        if (Build.VERSION.SDK_INT < 33) {
            (intent.getSerializableExtra(KEY_STICKER_MEDIA_SOURCE) as? StickerMediaSource)
        } else {
            intent.getSerializableExtra(KEY_STICKER_MEDIA_SOURCE, StickerMediaSource::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Each extra is read once per onCreate; below API 33 the untyped getter plus a safe cast
        // turns a wrong type into null instead of throwing, so everything below must handle null
        // values.
        val projectOutput =
            if (Build.VERSION.SDK_INT < 33) {
                @Suppress("DEPRECATION")
                (intent.getParcelableExtra<Parcelable>(KEY_PROJECT_OUTPUT) as? ProjectOutput)
            } else {
                intent.getParcelableExtra(KEY_PROJECT_OUTPUT, ProjectOutput::class.java)
            }
        val lanviLio =
            if (Build.VERSION.SDK_INT < 33) {
                @Suppress("DEPRECATION")
                (intent.getParcelableExtra<Parcelable>(KEY_STICKER_GROUP) as? LanviLio)
            } else {
                intent.getParcelableExtra(KEY_STICKER_GROUP, LanviLio::class.java)
            }
        val stickerImageToEdit =
            if (Build.VERSION.SDK_INT < 33) {
                @Suppress("DEPRECATION")
                (intent.getParcelableExtra<Parcelable>(KEY_STICKER_IMAGE) as? StickerImage)
            } else {
                intent.getParcelableExtra(KEY_STICKER_IMAGE, StickerImage::class.java)
            }

        // This callback takes over every back press, including the one forwarded from onBackClick,
        // and finish runs inside the same coroutine only after deleteStickerTempFiles returns, so
        // the screen closes after cleanup.
        onBackPressedDispatcher.addCallback {
            lifecycleScope.launch {
                viewModel.deleteStickerTempFiles()
                finish()
            }
        }
        setContent {
            // Starts as false until the flow emits, so no loading dialog is shown on the first
            // frame.
            val isLoading by viewModel.isLoadingFlow.collectAsStateWithLifecycle(false)
            // Held with remember, not rememberSaveable, so an open confirmation dialog is not
            // restored after the activity is recreated.
            var showConfirmDialog by remember { mutableStateOf(false) }
            // With no project output the file path falls back to an empty string, and the title is
            // passed as enabled only when both project output and sticker group were supplied,
            // since saving needs both.
            AnimatedStickerSimulatorScreen(
                stickerFile = File(projectOutput?.stickerFilePath ?: ""),
                simulatorMode = SimulatorMode.Edit(
                    onTitleClick = {
                        showConfirmDialog = true
                        onSaveRequested()
                    },
                    isTitleEnabled = projectOutput != null && lanviLio != null,
                ),
                modifier = Modifier.fillMaxSize(),
                onBackClick = {
                    logBackButtonClickedEvent()
                    onBackPressedDispatcher.onBackPressed()
                },
                onStickerClick = {
                    logAnimatedStickerClickedEvent()
                }
            )
            // Drawn after the simulator screen so the loading dialog appears above it while the
            // view model reports work in progress.
            if (isLoading) {
                FullLoadingDialog()
            }
            if (showConfirmDialog) {
                // Confirm forwards the values as read, nulls included, to the view model; cancel
                // only logs an event, while hiding the dialog is left to onDismiss.
                ConfirmSavingDialog(
                    onConfirm = { viewModel.saveStickerAndLogEvent(mediaSource, lanviLio, projectOutput, stickerImageToEdit) },
                    onDismiss = { showConfirmDialog = false },
                    onCancel = { logCancelStickerSavingEvent() },
                )
            }

            // The origin tells the sticker list whether an existing sticker was edited or a new
            // one was added; this activity is not finished after starting the list.
            FlowCollectEffect(viewModel.effectFlow) { effect ->
                when (effect) {
                    is AnimatedStickerViewModel.UiEffect.NavigateToStickerList -> {
                        val fromWhere = if (stickerImageToEdit != null) {
                            StickerListOrigin.FromEditorWithEditedSticker
                        } else {
                            StickerListOrigin.FromEditorWithNewSticker
                        }
                        val intent = navigator.lanviLioRouteFactory.createLanviLioIntent(
                            effect.lanviLio.id,
                            fromWhere,
                        )
                        startActivity(intent)
                    }
                    is AnimatedStickerViewModel.UiEffect.HandleSaveStickerError -> {
                        // A failed save leaves this screen open with only a toast, so the user can
                        // try again.
                        showToast(Strings.saveError)
                    }
                }
            }
        }
    }

    @Composable
    private fun ConfirmSavingDialog(
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
        onCancel: () -> Unit = {},
    ) {
        showActionableAlertDialog(
            onDismissRequest = onDismiss,
            onActionClick = onConfirm,
            title = stringResource(Strings.saveConfirmTitle),
            text = stringResource(Strings.saveConfirmMessage),
            actionButtonText = stringResource(Strings.save),
            dismissButtonText = stringResource(Strings.saveConfirmCancel),
            dismissAction = onCancel,
        )
    }

    /**
     * Logged when the title is tapped, before the user confirms; nothing is logged when the media
     * source is missing or maps to no type, unlike the back, sticker and open events, which pass a
     * nullable type.
     */
    private fun onSaveRequested() {
        mediaSource?.toMediaSourceType()?.let { mediaSourceType ->
            trackingUtil.logEvent(
                StickerPreviewScreen.StickerPreviewSection.StickerPreviewEvents.onSave(
                    StickerType2.ANIMATED,
                    mediaSourceType,
                )
            )
        }
    }

    private fun logBackButtonClickedEvent() {
        trackingUtil.logEvent(
            StickerPreviewScreen.StickerPreviewSection.StickerPreviewEvents.onBack(StickerType2.ANIMATED, mediaSource?.toMediaSourceType())
        )
    }

    private fun logAnimatedStickerClickedEvent() {
        trackingUtil.logEvent(
            StickerPreviewScreen.StickerPreviewSection.StickerPreviewEvents.onSticker(mediaSource?.toMediaSourceType())
        )
    }

    /**
     * Like onSaveRequested, this logs only when a media source type can be derived.
     */
    private fun logCancelStickerSavingEvent() {
        mediaSource?.toMediaSourceType()?.let { mediaSourceType ->
            trackingUtil.logEvent(
                StickerPreviewScreen.StickerPreviewDialogSection.StickerPreviewDialogEvents.onCancel(
                    StickerType2.ANIMATED,
                    mediaSourceType,
                )
            )
        }
    }

    /**
     * Runs on every start, so returning to this screen from the background logs the preview-open
     * event again.
     */
    override fun onStart() {
        super.onStart()
        trackingUtil.logEvent(
            StickerPreviewScreen.openStickerPreview(StickerType2.ANIMATED, mediaSource?.toMediaSourceType())
        )
    }
}
