/*
 * Builds a Compose tree around one TrimmingNavigator, made from the activity-scoped
 * EditImageViewModel, a fragment-scoped KeyValueViewStateStore and the IO dispatcher. Back events
 * pass through TrimmingBackHandler, which can ask for a confirm dialog; the answer returns through
 * closeDialog. The bottom bar's next action calls onTrimmed. That method writes the bitmap to a
 * temp file off the main thread and routes the file's URI according to the view model's seldaNex.
 */
package caldanor.fragment

import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import app.caldanor.routing.RouteNavigator
import app.extension.fitBitmapToView
import app.extension.toFloatArray
import app.mask.ImageState
import app.screen.TrimmingScreen.ImageTrimmingScreen.ImageTrimmingActions
import app.mediapermission.CameraLauncher
import app.mediapermission.GalleryLauncher
import app.prefs.AppPreferences
import app.sticker.tempfile.StickerMakerStore
import app.sticker.tempfile.TempFileManager
import app.trimming.BottomBarCallbacks
import app.trimming.MatrixActionHandler
import app.trimming.TrimmingBackHandler
import app.trimming2.TrimmingNavGraph
import app.trimming2.TrimmingNavigator
import app.ui.component.DialogTag
import app.ui.component.TrimmingDialogHost
import app.ui.component.TrimmingDialogState
import com.linecorp.caldanor.activity.EditImageContract
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.viewmodel.EditImageViewModel
import com.linecorp.caldanor.model.viewmodel.KeyValueViewStateStore
import editornav.EditorNavigator
import flags.isEnabled
import fragment.HiltTrimmingTopFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The cut-out flow of EditImageActivity: the trimming navigation graph (the choice of a trimming
 * mode, then the automatic cut-out's fine tuning), its back and dialog handling, and where the
 * trimmed image goes: back to the editor that asked for a crop, or on to the sticker editor.
 */
class TrimmingTopFragment : HiltTrimmingTopFragment() {

    companion object {
        /** The photo editor of the older flow, which reads the sticker action under "seldaNex". */
        private const val PHOTO_EDITOR = "com.linecorp.caldanor.activity.CustomPhotoEditorActivity"

        fun newInstance(): TrimmingTopFragment = TrimmingTopFragment()
    }

    /**
     * lateinit fields: reading one before injection has filled it throws.
     */
    @Inject lateinit var cameraLauncherFactory: CameraLauncher.CameraLauncherFactory
    @Inject lateinit var editorNavigator: EditorNavigator
    @Inject lateinit var galleryLauncherFactory: GalleryLauncher.GalleryLauncherFactory
    @Inject lateinit var stickerStore: RouteNavigator
    @Inject lateinit var imageSaver: StickerMakerStore
    @Inject lateinit var imageLoader: TempFileManager
    @Inject lateinit var trackingUtil: AnalyticsTracker
    @Inject lateinit var userPreference: AppPreferences

    /**
     * Shared with the host activity, so this flow and the activity see the same loading flag,
     * temp-file task and seldaNex.
     */
    private val viewModel: EditImageViewModel by activityViewModels()
    /**
     * Scoped to this fragment, unlike viewModel; the same instance goes to both the navigator and
     * the nav graph.
     */
    private val viewStateStore: KeyValueViewStateStore by viewModels()
    /**
     * One holder per fragment instance, shared by the back handler's callback, the dialog host and
     * closeDialog.
     */
    private val dialogState = TrimmingDialogState()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            val navController = rememberNavController()
            // Keyed on the nav controller, so a new navigator is built only with a new controller,
            // and the handlers below are keyed on the navigator in turn.
            val trimmingNavigator = remember(navController) {
                TrimmingNavigator(viewModel, navController, viewStateStore, Dispatchers.IO)
            }
            val backHandler = remember(trimmingNavigator) {
                // The callback shows a confirm dialog under the tag the handler passes; the user's
                // answer comes back with that same tag through closeDialog.
                TrimmingBackHandler(this@TrimmingTopFragment, trimmingNavigator) { tag ->
                    dialogState.dialogType = DialogTag.Confirm(tag)
                }
            }
            val actionHandler = remember(trimmingNavigator) {
                // The view size for Skip is read when Skip is tapped, from the laid-out view, and
                // the matrix fits the image into that size.
                BottomBarCallbacks(
                    bottomBarHandler = MatrixActionHandler(trackingUtil, trimmingNavigator, userPreference),
                    // Skipping the free cut-out leads to the shape screen, the image fitted to this screen.
                    onSkipClick = {
                        trackingUtil.logEvent(ImageTrimmingActions.skipAction())
                        val size = Size(requireView().width, requireView().height)
                        trimmingNavigator.changeToState { image ->
                            ImageState.InitialState.PlaceholderState(image, Matrix().apply { fitBitmapToView(image, size) }.toFloatArray())
                        }
                    },
                    onBack = backHandler::handleBackEvent,
                    onNextClick = ::onTrimmed,
                )
            }
            // Collected only while the view's lifecycle is at least started.
            val isLoading by viewModel.isLoadingFlow.collectAsStateWithLifecycle()

            TrimmingNavGraph(
                viewStateStore = viewStateStore,
                trimmingStateNavigator = trimmingNavigator,
                actionHandler = actionHandler,
                isEnabled = isLoading,
                logEvent = trackingUtil::logEvent,
            )
            // Both answers clear the dialog first, then report the tag and the answer to the back
            // handler.
            TrimmingDialogHost(
                dialogHostState = dialogState,
                onConfirm = { tag -> closeDialog(backHandler, tag, true) },
                onCancel = { tag -> closeDialog(backHandler, tag, false) },
            )

            // The flow starts from the source image; a restored history resumes where it was.
            LaunchedEffect(trimmingNavigator) {
                if (trimmingNavigator.currentEntry == null) {
                    trimmingNavigator.changeToPreviewState()
                }
            }
        }
    }

    private fun closeDialog(backHandler: TrimmingBackHandler, tag: String, isConfirmed: Boolean) {
        // Cleared before reporting, so a dialog the handler may request in response is not wiped
        // out right afterwards.
        dialogState.dialogType = null
        backHandler.onDialogResult(tag, isConfirmed)
    }

    /** Leaves the cut-out without a result. */
    fun onBackClicked() {
        // No result is set here, so the activity keeps whatever result it had, which is
        // RESULT_CANCELED unless something set one earlier.
        requireActivity().finish()
    }

    /**
     * Saves the trimmed image and hands it on: a crop goes back to the editor that asked for it;
     * a new or edited sticker goes on to the project editor, or to the photo editor where the
     * project editor is off.
     */
    private fun onTrimmed(provideImage: () -> Bitmap) {
        val activity = requireActivity()
        // The bitmap is obtained on the calling thread, before the coroutine starts.
        val image = provideImage()
        // Tied to the view lifecycle: if the view is destroyed while the file is being written,
        // the coroutine is cancelled and nothing is routed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The file is written on the IO dispatcher, and the code after it resumes on the main
            // thread.
            val path = withContext(Dispatchers.IO) { viewModel.createTempImagePathTask(image) }
            val imageUri = Uri.fromFile(File(path))
            // A crop request returns the URI to its caller; any other seldaNex leads to an editor,
            // and its lanviLio goes to the project editor.
            when (val seldaNex = viewModel.seldaNex) {
                is SeldaNex.Cropping -> {
                    activity.setResult(Activity.RESULT_OK, EditImageContract.createIntent(imageUri))
                    // Finishing right after setResult delivers the URI to the activity that asked
                    // for the crop.
                    activity.finish()
                }
                else -> if (isEnabled) {
                    // When isEnabled is true, the project editor opens a single-image project
                    // built from the URI and the view model's sticker creation source.
                    editorNavigator.openProject(
                        activity,
                        ProjectBaseType.Image.SingleImage(imageUri, viewModel.getStickerCreationSource()),
                        seldaNex.lanviLio,
                        null,
                    )
                } else {
                    // Otherwise the photo editor is started by class name, with the URI as data
                    // and seldaNex under the "seldaNex" extra. Unlike the crop branch, neither
                    // editor route finishes this activity here.
                    startActivity(
                        Intent().setClassName(activity, PHOTO_EDITOR)
                            .setData(imageUri)
                            .putExtra("seldaNex", seldaNex)
                    )
                }
            }
        }
    }
}
