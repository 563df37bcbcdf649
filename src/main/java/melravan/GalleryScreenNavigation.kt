/*
 * Registers the gallery root destination in a Compose navigation graph and connects
 * GalleryScreen's user callbacks to GalleryViewModel calls, with an analytics event logged next to
 * each one. The screen reads the view model's loadState and selectionState during composition.
 * Events from its effect flow become snackbars, the video-too-long dialog or calls to the finish
 * callbacks the caller passed in. Two remembered flags control the dialogs: one is set by the
 * VideoTooLong event, and the other starts from shouldShowAnimatedStickerCreationGuideDialog. A
 * screen event is logged through LifecycleOnStartEffect.
 */
package melravan

import androidx.compose.animation.EnterTransition
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import analytics2.AnalyticsEvent
import analytics2.ImageCountParam
import com.linecorp.caldanor.gallery.GalleryViewModel
import com.linecorp.caldanor.gallery.GalleryViewModel.GalleryUiEvent
import com.linecorp.caldanor.gallery.R
import com.linecorp.caldanor.gallery.model.AnimatedStickerGalleryPickerMode
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode
import effect.FlowCollectEffect
import effect.LifecycleOnStartEffect
import caldanor.gallery.route.GalleryLogEvents
import gallery.ui.GalleryScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mediapicker.MediaLoadState
import app.mediapicker.MediaModels
import app.mediapicker.SelectionState
import app.navigation.createRoute
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import editor.ui.component.AnimatedStickerCreationGuideDialog
import editor.ui.component.EditorInfoPromptAlertDialog

/**
 * A top-level val is initialised once, so every call to getGalleryRootRoute returns the same route
 * string that the composable destination below is registered under.
 */
private val galleryRootRoute = createRoute("gallery_root_route")

fun getGalleryRootRoute(): String = galleryRootRoute

fun NavGraphBuilder.galleryRootScreen(
    config: GalleryConfig,
    galleryViewModel: GalleryViewModel,
    navHostController: NavHostController,
    onGalleryItemClick: (MediaModels) -> Unit,
    onOpenPermissionSetting: () -> Unit,
    onOpenMediaPartialAccessSetting: () -> Unit,
    onFinishSelectingVideoForAnimatedSticker: (GalleryConfig.ForAnimatedSticker, MediaModels.MediaItem.VideoItem) -> Unit,
    onFinishSelectingImagesForAnimatedSticker: (GalleryConfig.ForAnimatedSticker, List<MediaModels.MediaItem.ImageItem>) -> Unit,
    onFinishSelectingImagesForStaticSticker: (GalleryConfig.ForStaticSticker, List<MediaModels.MediaItem.ImageItem>) -> Unit,
    skipAnimatedStickerCreationGuideDialog: Boolean,
    finish: () -> Unit,
    log: (AnalyticsEvent?) -> Unit,
) {
    // The enter transition returns EnterTransition.None, so navigating to this destination shows
    // it without an enter animation.
    composable(
        route = galleryRootRoute,
        enterTransition = {
            EnterTransition.None
        },
    ) {
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()
        // Only the VideoTooLong effect event sets this to true, and only the dialog's dismiss
        // request sets it back to false.
        var isDialogVisible by remember { mutableStateOf(false) }

        // Because the remember call is keyed on these four values, a change in any of them between
        // compositions rebuilds the state from the predicate. That can show the guide again even
        // after the user closed it locally.
        var isShowingPermissionDialog by remember(
            galleryViewModel.isAnimatedStickerCreationGuideShown(),
            skipAnimatedStickerCreationGuideDialog,
            config,
            galleryViewModel.loadState
        ) {
            mutableStateOf(
                shouldShowAnimatedStickerCreationGuideDialog(
                    galleryViewModel.isAnimatedStickerCreationGuideShown(),
                    skipAnimatedStickerCreationGuideDialog,
                    config,
                    galleryViewModel.loadState
                )
            )
        }

        val galleryUiState = galleryViewModel.loadState
        val selectionState = galleryViewModel.selectionState

        GalleryScreen(
            uiState = galleryUiState,
            config = config,
            onItemClick = { mediaItem ->
                onGalleryItemClick(mediaItem)
                val event = when (mediaItem) {
                    is MediaModels.MediaItem.ImageItem,
                    is MediaModels.MediaItem.VideoItem,
                        -> {
                        // A branch with two type conditions does not smart-cast the subject, so
                        // this statement cast narrows mediaItem to MediaItem for the mediaAction
                        // call.
                        mediaItem as MediaModels.MediaItem
                        GalleryLogEvents.Click.mediaAction(config = config, mediaItem = mediaItem)
                    }

                    is MediaModels.GridSpan.CompactGridSpan -> {
                        // The when has no else, so it compiles only because these six cases cover
                        // MediaModels. Each grid span kind maps to its own click event.
                        GalleryLogEvents.Click.drawingAction(config = config)
                    }

                    is MediaModels.GridSpan.MediumGridSpan -> {
                        // A MediumGridSpan click produces no event, so log receives null; its
                        // parameter type AnalyticsEvent? allows this.
                        null
                    }

                    is MediaModels.GridSpan.LargeGridSpan -> {
                        GalleryLogEvents.Click.recordAction(config = config)
                    }

                    is MediaModels.GridSpan.WideGridSpan -> {
                        GalleryLogEvents.Click.cameraAction(config = config)
                    }
                }
                log(event)
            },
            onCloseClick = {
                log(GalleryLogEvents.Click.closeAction(config = config))
                finish()
            },
            onOpenPermissionSetting = onOpenPermissionSetting,
            onMediaPartialAccessSettingClick = onOpenMediaPartialAccessSetting,
            onShowAllBucket = {
                navHostController.navigateToSelectBucket()
                log(GalleryLogEvents.Click.showAllAlbumsAction(config = config))
            },
            onSelectMediaBucket = { bucket ->
                galleryViewModel.setPreSelectedId(bucket.bucketId)
                log(GalleryLogEvents.Click.selectAlbumsAction(config = config))
            },
            onDeselectMediaItem = { mediaItem ->
                galleryViewModel.deselectItem(mediaItem.id)
                log(GalleryLogEvents.Click.deleteAction(config = config))
            },
            onClearSelectedMediaItems = {
                galleryViewModel.clearSelectedIds()
                log(GalleryLogEvents.Click.clearAllAction(config = config))
            },
            onConfirmSelectedMediaItems = {
                galleryViewModel.validateSelectedItemsAndFinish(
                    config = config,
                )
                log(
                    GalleryLogEvents.Click.nextAction(
                        config = config,
                        imageCount = config.resolveSelectionLimit(galleryViewModel.selectionState)
                    )
                )
            },
            selectedMediaState = selectionState,
            scaffoldState = scaffoldState
        )

        // The dialog only asks to be dismissed; dismissing it just clears the flag, so the next
        // VideoTooLong event can show it again.
        if (isDialogVisible) {
            EditorInfoPromptAlertDialog(
                title = stringResource(R.string.gallery_video_too_long_title),
                message = stringResource(R.string.gallery_video_too_long_message),
                onDismissRequest = {
                    isDialogVisible = false
                },
            )
        }

        // When the guide closes, the local flag is cleared and the view model is also told through
        // updateAnimatedStickerCreationGuideDialog(false).
        if (isShowingPermissionDialog) {
            AnimatedStickerCreationGuideDialog({
                isShowingPermissionDialog = false
                galleryViewModel.updateAnimatedStickerCreationGuideDialog(false)
            })
        }

        // This scope belongs to the composition, so snackbar coroutines started from it are
        // cancelled when the destination leaves composition.
        val coroutineScope = rememberCoroutineScope()

        // Every event kind is handled in one when. Some branches only show UI, and the Finish
        // branches pass control back to the caller.
        FlowCollectEffect(flow = galleryViewModel.effect) { event ->
            when (event) {
                GalleryUiEvent.FirstItemSelected -> {
                    // Only animated-sticker configs whose picker mode isPhotoAndVideo announce the
                    // first selection; every other config ignores FirstItemSelected.
                    if (config is GalleryConfig.ForAnimatedSticker
                        && config.pickerMode.isPhotoAndVideo()
                    ) {
                        launchSnackbar(
                            scaffoldState.snackbarHostState,
                            coroutineScope,
                            context.getString(R.string.gallery_first_item_selected),
                        )
                    }
                }

                // SnackbarHostState shows one snackbar at a time and queues later showSnackbar
                // calls, so several events in a row appear one after another.
                GalleryUiEvent.VideosLoadFailed -> {
                    launchSnackbar(
                        scaffoldState.snackbarHostState,
                        coroutineScope,
                        context.getString(R.string.gallery_videos_loaded),
                    )
                }

                GalleryUiEvent.ImagesLoadFailed -> {
                    launchSnackbar(
                        scaffoldState.snackbarHostState,
                        coroutineScope,
                        context.getString(R.string.gallery_images_loaded),
                    )
                }

                GalleryUiEvent.SemiTransparentPixelDetected -> {
                    launchSnackbar(
                        scaffoldState.snackbarHostState,
                        coroutineScope,
                        context.getString(R.string.gallery_media_permission_granted),
                    )
                }

                GalleryUiEvent.NavigateBack -> {
                    // For any config that is not ForStaticSticker, the safe cast gives null, and
                    // null is not MultiplePhotoForObdeNexPackage. So only that static picker
                    // mode suppresses this snackbar.
                    if ((config as? GalleryConfig.ForStaticSticker)?.pickerMode
                            !is StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage
                    ) {
                        launchSnackbar(
                            scaffoldState.snackbarHostState,
                            coroutineScope,
                            context.getString(R.string.gallery_no_media_found),
                        )
                    }
                }

                is GalleryUiEvent.FinishSelectingImagesForAnimatedSticker -> {
                    // The config and items come from the event itself, not from the screen's
                    // config, so the view model decides what is handed on.
                    onFinishSelectingImagesForAnimatedSticker(
                        event.config,
                        event.imageItems,
                    )
                }

                is GalleryUiEvent.FinishSelectingImagesForStaticSticker -> {
                    onFinishSelectingImagesForStaticSticker(
                        event.config,
                        event.imageItems,
                    )
                }

                is GalleryUiEvent.FinishSelectingVideoForAnimatedSticker -> {
                    // A single video item is forwarded for the animated sticker flow, unlike the
                    // image branches, which forward lists.
                    onFinishSelectingVideoForAnimatedSticker(
                        event.config,
                        event.videoItem,
                    )
                }

                GalleryUiEvent.MaxItemCountReached -> {
                    // This runs its own coroutine instead of calling launchSnackbar because it
                    // must inspect and dismiss the current snackbar first. Without that, repeated
                    // limit hits would pile identical messages into the queue.
                    coroutineScope.launch {
                        val hostState = scaffoldState.snackbarHostState
                        val message = context.getString(R.string.gallery_selection_limit_reached)
                        // Replace the same message if it is already on screen
                        if (hostState.currentSnackbarData?.message == message) {
                            // Dismissing the visible snackbar ends the showSnackbar call that
                            // displayed it, so the host becomes free for the new call below.
                            hostState.currentSnackbarData?.dismiss()
                        }
                        hostState.showSnackbar(message)
                    }
                }

                // The dialog is shown from the flag in the next recomposition, not directly inside
                // the collector.
                GalleryUiEvent.VideoTooLong -> {
                    isDialogVisible = true
                }

                is GalleryUiEvent.ShowGeneralMessage -> {
                    // The text comes from the event, not from a string resource, so it appears
                    // exactly as the view model built it.
                    launchSnackbar(
                        scaffoldState.snackbarHostState,
                        coroutineScope,
                        event.errorMessage,
                    )
                }
            }
        }

        // The screen event is built from the same config as the click events, so all logs from
        // this destination describe one picker setup.
        LifecycleOnStartEffect {
            log(GalleryLogEvents.screenEvent(config))
        }
    }
}

/**
 * Fire-and-forget: launching returns at once, and the message waits in the host's queue without
 * blocking the effect collector.
 */
private fun launchSnackbar(
    hostState: SnackbarHostState,
    coroutineScope: CoroutineScope,
    message: String,
) {
    coroutineScope.launch {
        hostState.showSnackbar(message)
    }
}

/**
 * The dialog shows only when all four conditions hold. For example, guide enabled, skip false, an
 * animated-sticker new project and a Loaded state with full permission gives true. The same inputs
 * with isPartialPermission true, or with a state that is not Loaded, give false.
 */
private fun shouldShowAnimatedStickerCreationGuideDialog(
    isNewProjectGuideEnabled: Boolean,
    skipAnimatedStickerCreationGuideDialog: Boolean,
    config: GalleryConfig,
    uiState: MediaLoadState,
): Boolean {
    return isNewProjectGuideEnabled
            && skipAnimatedStickerCreationGuideDialog.not()
            && (config is GalleryConfig.ForAnimatedSticker && config.isNewProject())
            && (uiState is MediaLoadState.Loaded && uiState.isPartialPermission.not())
}

/**
 * Returns the count of selected items, wrapped in ImageCountParam, for the logged next action.
 * NewProjectFromSingleVideoOrMultiplePhotos and static-sticker configs with 3 selected items give
 * ImageCountParam(3). An empty selection in those cases, and the AddMultiplePhotos and
 * ReplaceSinglePhoto modes, give null.
 */
private fun GalleryConfig.resolveSelectionLimit(
    selectionState: SelectionState
): ImageCountParam? {
    return when (this) {
        is GalleryConfig.ForAnimatedSticker -> when (this.pickerMode) {
            is AnimatedStickerGalleryPickerMode.AddMultiplePhotos -> {
                null
            }

            AnimatedStickerGalleryPickerMode.NewProjectFromSingleVideoOrMultiplePhotos -> {
                // takeIf turns an empty selection into null, so no count is logged rather than a
                // count of zero.
                selectionState.selectedMediaItems
                    .takeIf { it.isNotEmpty() }
                    ?.let { ImageCountParam(it.size) }
            }

            is AnimatedStickerGalleryPickerMode.ReplaceSinglePhoto -> {
                null
            }
        }

        is GalleryConfig.ForStaticSticker -> {
            selectionState.selectedMediaItems
                .takeIf { it.isNotEmpty() }
                ?.let { ImageCountParam(it.size) }
        }
    }
}
