/*
 * Shows a media grid for sticker creation and sends each pick, capture or tile tap to an editor,
 * another screen or a result for the caller. The mode comes from a GalleryConfig carried in the
 * launch intent, and most branches split on whether it is ForAnimatedSticker or ForStaticSticker.
 * Media permission is checked on each resume. It is requested automatically at most once, guarded
 * by the cameraOpened flag, and the outcome is passed to the view model. Camera capture goes
 * through a CameraLauncher built in onCreate, whose state is saved and restored around recreation.
 * The permissionRationaleShown flag is Compose state, and in the animated flow it shows a
 * full-screen loading dialog while a captured photo is resolved and opened.
 */
package com.linecorp.caldanor.gallery

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.linecorp.caldanor.activity.IntentExtraDelegate
import com.linecorp.caldanor.activity.PickMediaSourceContract
import com.linecorp.caldanor.activity.LaunchData as PickMediaSourceRequest
import com.linecorp.caldanor.activity.PickMediaSourceResult
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.editor.model.project.ToolType
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode.AddMultiplePhotos
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode.NewProjectFromSingleVideoOrMultiplePhotos
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode.ReplaceSinglePhoto
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.GalleryConfig.ForAnimatedSticker
import com.linecorp.caldanor.gallery.model.GalleryConfig.ForStaticSticker
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode.SinglePhoto
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.LanviLio
import logging.Logger2 as DebugLog
import editornav.EditorNavigator
import app.extension.getParenthesizedString
import app.extension.applySystemBarStyle as setupEdgeToEdge
import flags.isEnabled as isProjectEditorEnabled
import melravan.MelraVanGraph
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.component.FullLoadingDialog
import logging.LogTag
import logging.CompositeLogger as Logger
import app.mediapermission.CameraLauncher
import app.mediapermission.MediaPermissionHelper
import app.mediapermission.MediaPermissionType
import app.mediapermission.PermissionHost
import app.mediapermission.PermissionStatus
import app.mediapicker.MediaModels as GalleryItem
import app.mediapicker.MediaModels.MediaItem
import app.mediapicker.MediaLoadState
import media.query.resolveImageUri
import app.sticker.tempfile.TempFileManager
import app.caldanor.routing.RouteNavigator
import app.theme2.GalleryTheme
import analytics.AnalyticsTracker as TrackingUtil

/**
 * Gallery screen for picking media for animated or static stickers.
 *
 * Call [createIntent] with a [GalleryConfig] to launch this screen.
 */
class GalleryActivity : GalleryHiltBase() {

    /**
     * Holds the selected URI list, media load state, permission results and snack bar requests; by
     * viewModels() it outlives configuration changes, which is why onCreate merges into its list
     * instead of replacing it.
     */
    private val viewModel: GalleryViewModel by viewModels()

    /**
     * Launch data read from the intent extra [KEY_LAUNCH_DATA].
     */
    private val launchData: PickGalleryMediaLaunchData by IntentExtraDelegate<PickGalleryMediaLaunchData>(KEY_LAUNCH_DATA)

    /**
     * Used only by setupCameraLauncher, which onCreate calls after super.onCreate.
     */
    @Inject
    lateinit var cameraLauncherFactory: CameraLauncher.CameraLauncherFactory

    /**
     * Requests images and videos; onResume and requestPermission use it only when the config is
     * ForAnimatedSticker.
     */
    private val animatedCaptureLauncher =
        MediaPermissionHelper(
            PermissionHost.ActivityHost(this),
            mediaPermissionType = MediaPermissionType.IMAGE_AND_VIDEO,
        )
    /**
     * Requests images only; used only for ForStaticSticker configs.
     */
    private val staticCaptureLauncher =
        MediaPermissionHelper(
            PermissionHost.ActivityHost(this),
            mediaPermissionType = MediaPermissionType.IMAGE,
        )

    /**
     * Assigned in setupCameraLauncher during onCreate; the restore and save callbacks run after
     * onCreate, so it is set by the time they read it.
     */
    private lateinit var cameraLauncher: CameraLauncher
    /**
     * Registered as a field initializer so registration happens before the activity starts. A null
     * result or a result without a URI is ignored; otherwise the URI and its obdeNexId open the
     * video editor.
     */
    private val mediaPickerLauncher =
        registerForActivityResult(
            PickMediaSourceContract(),
        ) { result: PickMediaSourceResult? ->
            result?.uri?.let {
                startVideoEditor(it, result.obdeNexId)
            }
        }

    /**
     * Compose state, so GalleryRoot recomposes when it flips; set true when a photo is captured
     * and set false when URI resolution fails or the editor launched through
     * animatedCaptureLauncherResult returns.
     */
    private var permissionRationaleShown by mutableStateOf(false)
    private var storagePermissionGranted: Boolean by mutableStateOf(false)

    /**
     * Passed to openProjectFromImages; whatever result code the editor returns, the flag is
     * cleared so the loading dialog disappears when the user comes back.
     */
    private val animatedCaptureLauncherResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { _ ->
            setPermissionRationaleShown(false)
        }

    /**
     * Set true by requestPermission before it asks; once true, onResume only reports the current
     * status and the load-state effect no longer triggers a request.
     */
    private var cameraOpened = false

    @Inject
    lateinit var appNavigator: RouteNavigator

    @Inject
    lateinit var pendingValue: String

    @Inject
    lateinit var pendingHandler: TempFileManager

    @Inject
    lateinit var trackingUtil: TrackingUtil

    @Inject
    lateinit var editorNavigator: EditorNavigator

    /**
     * Only ForAnimatedSticker and the static SinglePhoto mode carry a lanviLio. The other
     * static modes throw IllegalStateException here, so any path that reads this getter, such as
     * the video editor, empty project, Google AI action or media source picker, must not be
     * reachable in those modes.
     */
    private val lanviLio: LanviLio
        get() = when (val config = launchData.galleryConfig) {
            is ForAnimatedSticker -> config.lanviLio
            is ForStaticSticker -> when (val mode = config.pickerMode) {
                is SinglePhoto -> mode.lanviLio
                is SinglePhotoForGoogleAI ->
                    throw IllegalStateException("lanviLio is not available in the Google AI image selection flow.")

                is MultiplePhotoForObdeNexPackage ->
                    throw IllegalStateException("lanviLio is not available in the deco frame package creation flow.")

                is ReplaceSinglePhotoForObdeNexPackage ->
                    throw IllegalStateException("lanviLio is not available in the deco frame package replacement flow.")
            }
        }

    /**
     * Edge-to-edge styling is applied before super.onCreate so it is in place before any content
     * is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupEdgeToEdge(false)

        super.onCreate(savedInstanceState)

        setupCameraLauncher()

        val galleryConfig = launchData.galleryConfig
        // After recreation the view model may already hold these URIs, so only missing ones are
        // added: list [a] with preselected [a, b] becomes [a, b], not [a, a, b].
        viewModel.selectedUriList.addAll(galleryConfig.preSelectedItems.filterNot { it in viewModel.selectedUriList })

        setContent {
            GalleryTheme {
                GalleryRoot(galleryConfig)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cameraLauncher.restoreState(savedInstanceState)
    }

    /**
     * Runs on every return to the screen, including after the settings page or a permission
     * dialog, so access granted or revoked elsewhere is picked up.
     */
    override fun onResume() {
        super.onResume()

        val galleryConfig = launchData.galleryConfig
        val status = when (galleryConfig) {
            is ForAnimatedSticker -> animatedCaptureLauncher.checkStatus()
            is ForStaticSticker -> staticCaptureLauncher.checkStatus()
        }

        // A request is worth making only when access is denied or partial but can still be
        // promoted; partial access with canPromoteToGranted false, or full access, just reports
        // the status.
        val shouldRequestPermission = status == PermissionStatus.Denied ||
                (status is PermissionStatus.HasPartialAccess && status.canPromoteToGranted)

        if (!cameraOpened && shouldRequestPermission) {
            // requestPermission suspends, so it runs in the activity's lifecycle scope rather than
            // blocking onResume.
            lifecycleScope.launch {
                requestPermission(galleryConfig)
            }
        } else {
            viewModel.onPermissionResult(status, galleryConfig)
        }
    }

    /**
     * Saves the camera launcher's state so restoreState in onRestoreInstanceState can pick up an
     * in-progress capture after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraLauncher.saveState(outState)
    }

    /**
     * Wires the gallery graph to this activity; grid span values in onSelect act as action tiles
     * alongside the media items, and several of them read lanviLio, so they must only appear in
     * modes that carry one.
     */
    @Composable
    private fun GalleryRoot(galleryConfig: GalleryConfig) {
        val coroutineScope = rememberCoroutineScope()

        MelraVanGraph(
            galleryConfig = galleryConfig,
            viewModel = viewModel,
            onSelect = { item ->
                when (item) {
                    is MediaItem -> onMediaItemSelected(galleryConfig, item)

                    // Opens a blank brush project.
                    GalleryItem.GridSpan.CompactGridSpan -> openEmptyProject()

                    GalleryItem.GridSpan.MediumGridSpan -> {
                        // The view model's initial state is released before leaving for the
                        // lanviLio screen.
                        viewModel.releaseInitialState()
                        startActivity(appNavigator.lanviLioIntentFactory.createLanviLioIntent(lanviLio))
                    }

                    // The picked source returns through mediaPickerLauncher and opens the video
                    // editor.
                    GalleryItem.GridSpan.LargeGridSpan ->
                        mediaPickerLauncher.launch(PickMediaSourceRequest(lanviLio))

                    GalleryItem.GridSpan.WideGridSpan -> {
                        // The animated flow uses the suspending takePhoto, so it runs in the
                        // lifecycle scope; static flows call launchCamera directly.
                        if (galleryConfig is ForAnimatedSticker) {
                            lifecycleScope.launch {
                                cameraLauncher.takePhoto(this@GalleryActivity)
                            }
                        } else {
                            cameraLauncher.launchCamera(this@GalleryActivity)
                        }
                    }
                }
            },
            onLaunchAppSettings = ::openAppSettings,
            onRequestPermission = {
                coroutineScope.launch {
                    // Uses the composition's scope, so a request in progress is cancelled if
                    // GalleryRoot leaves composition.
                    requestPermission(galleryConfig)
                }
            },
            onVideoItemPicked = { _, videoItem ->
                startVideoEditor(videoItem.contentUri, null)
            },
            onAnimatedImagesPicked = { config, imageItems ->
                onAnimatedImagesPicked(config, imageItems.map { it.contentUri })
            },
            onStaticImagesPicked = { config, imageItems ->
                onStaticImagesPicked(config, imageItems.map { it.contentUri })
            },
            onClose = ::finish,
            onTrackEvent = { event ->
                if (event != null) {
                    // Null events are dropped; only real events reach the tracker.
                    trackingUtil.logEvent(event)
                }
            },
            modifier = Modifier.fillMaxSize(),
            isPermissionRationaleShown = isPermissionRationaleShown(),
        )

        // Only the animated flow clears the flag again (on failure or back from the editor).
        if (isPermissionRationaleShown() && galleryConfig is ForAnimatedSticker) {
            // Covers the grid while a captured photo is resolved and handed to the editor.
            FullLoadingDialog()
        }

        // Must run on every composition pass so the effect inside it stays keyed to the current
        // load state.
        GalleryLaunchedEffect(galleryConfig)
    }

    private fun setupCameraLauncher() {
        // The activity's own result registry is passed so the launcher can register its capture
        // and permission contracts.
        cameraLauncher = cameraLauncherFactory.create(
            activityResultRegistry = activityResultRegistry,
            onTookPicture = { capturedUri ->
                setPermissionRationaleShown(true)
                var imageUri = capturedUri
                when (val galleryConfig = launchData.galleryConfig) {
                    is ForAnimatedSticker -> {
                        lifecycleScope.launch {
                            // The content resolver query runs on the IO dispatcher; any exception
                            // becomes null so the failure branch below handles it.
                            val queriedUri = withContext(Dispatchers.IO) {
                                runCatching {
                                    resolveImageUri(
                                        contentResolver,
                                        imageUri,
                                    )
                                }
                                    .getOrNull()
                            }
                            if (queriedUri != null) {
                                imageUri = queriedUri
                                // The resolved URI is the one passed on, so the editor gets the
                                // queried form rather than the raw capture URI.
                                onAnimatedImagesPicked(galleryConfig, listOf(queriedUri))
                            } else {
                                // On failure the loading dialog is cleared and a generic error
                                // snack bar is shown, and the unresolved URI is logged to both
                                // loggers.
                                setPermissionRationaleShown(false)
                                viewModel.requestSnackBarEvent(getParenthesizedString())
                                DebugLog.debug("Failed to query image uri by id. (uri = $imageUri)")
                                Logger.error(
                                    logTag = LogTag.QUERY_IMAGE_URI_ERROR,
                                    message = "Failed to get image uri by id. (uri = $imageUri)",
                                )
                            }
                        }
                    }

                    is ForStaticSticker -> when (val mode = galleryConfig.pickerMode) {
                        is SinglePhoto -> handleSingleImage(imageUri)

                        // A captured photo is not used when creating a deco frame package.
                        is MultiplePhotoForObdeNexPackage -> Unit

                        is SinglePhotoForGoogleAI -> startActivity(
                            appNavigator.lanviLioIntentFactory
                                .createStickerIntent(mode.lanviLio, imageUri, mode.imageStyle),
                        )

                        is ReplaceSinglePhotoForObdeNexPackage -> finishWithUris(listOf(imageUri))
                    }
                }
            },
            onCanceledTakingPicture = { },
            onFailedTakingPicture = { e ->
                val message = when (e) {
                    is IOException -> getString(R.string.error_io)
                    is ActivityNotFoundException -> getString(R.string.error_activity_not_found)
                    else -> getParenthesizedString()
                }
                viewModel.requestSnackBarEvent(message)
            },
            onPermissionDenied = {
                viewModel.requestSnackBarEvent(getString(R.string.error_activity_not_found))
            },
            onShowRequestPermissionRationale = { request -> request() },
            permissionRequester = PermissionHost.ActivityHost(this),
        )
        // Registered as an observer so the launcher follows the activity lifecycle.
        lifecycle.addObserver(cameraLauncher)
    }

    @Composable
    private fun GalleryLaunchedEffect(galleryConfig: GalleryConfig) {
        // Restarts whenever loadState changes; a finished load that found no local media (for
        // example under partial access) triggers one permission request, unless one has already
        // been made.
        LaunchedEffect(viewModel.loadState) {
            val mediaLoadState = viewModel.loadState
            if (!cameraOpened &&
                mediaLoadState is MediaLoadState.Loaded &&
                mediaLoadState.hasNoLocalMedia
            ) {
                requestPermission(galleryConfig)
            }
        }
    }

    /**
     * Called only from SinglePhoto branches, the one static mode whose lanviLio getter does not
     * throw. The feature flag picks between the project editor and the older sticker creation
     * flow, both given the same URI and lanviLio.
     */
    private fun handleSingleImage(uri: Uri) {
        if (isProjectEditorEnabled) {
            val projectBaseType = ProjectBaseType.Image.SingleImage(uri, null)
            editorNavigator.openProject(
                activity = this@GalleryActivity,
                pickMediaType = projectBaseType,
                lanviLio = lanviLio,
                obdeNexId = null,
            )
        } else {
            appNavigator.stickerCreationIntentFactory
                .startStickerCreation(
                    this,
                    lanviLio,
                    SeldaNex.Creating.From.CustomGallery,
                    uri,
                    null,
                )
        }
    }

    /**
     * Reads lanviLio, so it works only for animated configs or the static SinglePhoto mode;
     * obdeNexId is null when the video comes from the grid.
     */
    private fun startVideoEditor(
        videoUri: Uri,
        obdeNexId: Long?,
    ) {
        editorNavigator.openVideo(
            activity = this@GalleryActivity,
            videoUri = videoUri,
            lanviLio = lanviLio,
            obdeNexId = obdeNexId,
        )
    }

    private fun hasStorageAccess(): Boolean = storagePermissionGranted

    private fun isPermissionRationaleShown(): Boolean = permissionRationaleShown

    /**
     * All selected URIs go to the sticker editor together with the package details; this activity
     * stays open underneath.
     */
    private fun openObdeNexPackage(
        imageUris: List<Uri>,
        obdeNexPackage: ObdeNexPackageDetail,
    ) {
        val routeFactory = appNavigator.stickerEditorIntentFactory
        val intent = routeFactory.createStickerEditorIntent(imageUris, obdeNexPackage)
        startActivity(intent)
    }

    /**
     * The contract builds the result from both the config and the URIs, so the caller can tell
     * which mode produced them; the activity then closes.
     */
    private fun finishWithUris(selectedUris: List<Uri>) {
        setResult(
            RESULT_OK,
            PickGalleryMediaContract.buildIntent(
                galleryConfig = launchData.galleryConfig,
                selectedUris = selectedUris,
            ),
        )
        finish()
    }

    @JvmName("updatePermissionRationaleShown") // the delegated property's setter has the same JVM name
    private fun setPermissionRationaleShown(isShown: Boolean) {
        permissionRationaleShown = isShown
    }

    /**
     * Opens this app's system details page so the user can change permissions denied earlier;
     * onResume rechecks them on return.
     */
    private fun openAppSettings() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }.also {
            startActivity(it)
        }
    }

    private fun openEmptyProject() {
        editorNavigator.openEmptyProject(
            activity = this,
            projectBaseType = ProjectBaseType.Empty(ToolType.Brush),
            lanviLio = lanviLio,
        )
    }

    /**
     * Videos go to the view model for confirmation. Images are toggled in multi-select configs,
     * capped at maxItemCount, with the animated/static distinction passed along; in single-select
     * configs one tap picks the image at once.
     */
    private fun onMediaItemSelected(
        config: GalleryConfig,
        item: MediaItem,
    ) {
        when (item) {
            is MediaItem.VideoItem -> viewModel.onMediaItemConfirmed(item, config)

            is MediaItem.ImageItem -> {
                if (config.isMultiSelect()) {
                    viewModel.toggleMediaItemSelection(item.id, config.maxItemCount, config is ForAnimatedSticker)
                } else {
                    when (config) {
                        is ForAnimatedSticker -> onAnimatedImagesPicked(config, listOf(item.contentUri))
                        is ForStaticSticker -> onStaticImagesPicked(config, listOf(item.contentUri))
                    }
                }
            }
        }
    }

    /**
     * Opens a new project from the images in NewProjectFromSingleVideoOrMultiplePhotos mode, using
     * the launcher that clears the loading flag on return; in the add and replace modes the URIs
     * go back to the caller instead.
     */
    private fun onAnimatedImagesPicked(
        config: ForAnimatedSticker,
        imageUris: List<Uri>,
    ) {
        // An empty list fails fast here with IllegalArgumentException before any navigation.
        require(imageUris.isNotEmpty()) { "Selected URIs must not be empty" }

        when (config.pickerMode) {
            is NewProjectFromSingleVideoOrMultiplePhotos -> {
                editorNavigator.openProjectFromImages(
                    activity = this,
                    projectBaseType = ProjectBaseType.Image.PlayableImages(imageUris = imageUris),
                    lanviLio = lanviLio,
                    obdeNexId = null,
                    launcher = animatedCaptureLauncherResult,
                )
            }

            is AddMultiplePhotos,
            is ReplaceSinglePhoto,
                -> {
                finishWithUris(imageUris)
            }
        }
    }

    /**
     * Dispatches on the static picker mode; the package mode passes every URI on, while
     * SinglePhoto and SinglePhotoForGoogleAI use only the first, so [u1, u2] becomes u1.
     */
    private fun onStaticImagesPicked(
        config: ForStaticSticker,
        imageUris: List<Uri>,
    ) {
        // Same non-empty requirement as the animated path; first() below relies on it.
        require(imageUris.isNotEmpty()) { "Selected URIs must not be empty" }

        when (val mode = config.pickerMode) {
            is MultiplePhotoForObdeNexPackage -> {
                openObdeNexPackage(
                    imageUris = imageUris,
                    obdeNexPackage = mode.obdeNexPackage,
                )
            }

            is ReplaceSinglePhotoForObdeNexPackage -> {
                finishWithUris(imageUris)
            }

            is SinglePhoto -> {
                handleSingleImage(imageUris.first())
            }

            is SinglePhotoForGoogleAI -> {
                startActivity(
                    appNavigator.lanviLioIntentFactory
                        .createStickerIntent(mode.lanviLio, imageUris.first(), mode.imageStyle),
                )
            }
        }
    }

    /**
     * The flag is set before the suspending request so onResume and the load-state effect do not
     * start a second request while the system dialog is up; the resulting status is then reported
     * to the view model.
     */
    private suspend fun requestPermission(config: GalleryConfig) {
        cameraOpened = true

        val status = when (config) {
            is ForAnimatedSticker -> {
                animatedCaptureLauncher.request()
            }

            is ForStaticSticker -> {
                staticCaptureLauncher.request()
            }
        }
        viewModel.onPermissionResult(status, config)
    }

    companion object {
        /**
         * Shared by the IntentExtraDelegate that reads launchData and both createIntent overloads
         * that write it.
         */
        private const val KEY_LAUNCH_DATA = "KEY_LAUNCH_DATA"

        /**
         * Create an [Intent] to launch [GalleryActivity] with the given [PickGalleryMediaLaunchData].
         */
        fun createIntent(
            context: Context,
            data: PickGalleryMediaLaunchData,
        ) = Intent(context, GalleryActivity::class.java).apply {
            // The launch data object is stored whole under the single key.
            putExtra(KEY_LAUNCH_DATA, data)
        }

        /**
         * Create an [Intent] to launch [GalleryActivity].
         *
         * @param context The [Context] used to create the intent.
         * @param galleryConfig The [GalleryConfig] to customize the gallery behavior.
         * @return An [Intent] to launch the [GalleryActivity].
         */
        fun createIntent(
            context: Context,
            galleryConfig: GalleryConfig,
        ) = Intent(context, GalleryActivity::class.java).apply {
            // Wraps the config in launch data with its other fields left at their defaults.
            putExtra(KEY_LAUNCH_DATA, PickGalleryMediaLaunchData(galleryConfig = galleryConfig))
        }
    }
}
