/*
 * Carries out the sticker menu actions. Each action first logs an analytics event built from the
 * sticker's render type and the project's media type, then hands off to a collaborator. The
 * simulator and move screens are pushed as overlay fragments through onAddFragment, duplicate and
 * delete become events on StickerManipulationViewModel, and edit goes to EditorNavigator or a
 * creation intent. Save runs in lifecycleScope and reports through snackbarHostState, while share
 * starts a system chooser. currentLanviLio is the fixed target for duplicate and edit, and delete
 * only dispatches from a confirmation dialog's callback.
 */
package app.seldanex

import android.content.Context
import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.compose.material.SnackbarHostState
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleCoroutineScope

import app.imageutil.hasEnoughExternalStorage
import app.imageutil.saveStickerImagesToGallery

import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListAlertDialog
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel

import app.screen.StickerFolderScreen
import app.screen.toProjectMediaType

import app.stickerlist.StickerListAlertDialogState

import java.io.File
import java.util.concurrent.CancellationException

import editornav.EditorNavigator

import caldanor.fragment.MoveStickerFragment
import caldanor.fragment.StickerSimulatorFragment

import app.caldanor.routing.RouteNavigator

import analytics.AnalyticsTracker

import app.extension.FragmentAnimation
import app.extension.toRenderType

import app.camera.FeatureFlags

import kotlinx.coroutines.launch

import flags.isEnabled

import logging.Logger2
import app.R.string as StickerStrings

/**
 * Every collaborator is passed in and held for the handler's lifetime; context is used to start
 * activities, read strings and resolve the FileProvider URI.
 */
class DefaultSeldaNexHandler(
    private val context: Context,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val alertDialogHostState: StickerListAlertDialogState,
    private val currentLanviLio: LanviLio,
    private val editorNavigator: EditorNavigator,
    private val navigator: RouteNavigator,
    private val stickerManipulationViewModel: StickerManipulationViewModel,
    private val trackingUtil: AnalyticsTracker,
    private val onAddFragment: (Fragment, FragmentAnimation?) -> Unit,
) : SeldaNexHandler {
    /**
     * Shows the sticker in StickerSimulatorFragment, opened from its imageUrl path with the
     * fade-and-slide-up overlay animation, after logging the simulator event.
     */
    override fun openEditor(stickerImage: StickerImage, projectBaseType: ProjectBaseType?) {
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.lineSimulatorEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        onAddFragment.invoke(
            StickerSimulatorFragment.newInstance(
                stickerFilePath = stickerImage.imageUrl,
                stickerType = stickerImage.stickerType,
            ),
            FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN,
        )
    }

    override fun duplicateSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?) {
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.copyEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        // Dispatches a one-item list with currentLanviLio as the destination; the copying itself
        // is left to the view model.
        stickerManipulationViewModel.dispatch(
            StickerManipulationViewModel.Event.DuplicateSticker(
                toLanviLio = currentLanviLio,
                stickerImages = listOf(stickerImage),
            ),
        )
    }

    override fun editSticker(
        projectFileUrl: String,
        projectBaseType: ProjectBaseType?,
        stickerImage: StickerImage,
    ) {
        // A null project type returns without logging or feedback; after this check
        // projectBaseType is smart-cast to non-null for the editor calls.
        if (projectBaseType == null) return
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.editEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        when (stickerImage.stickerType) {
            StickerType.STATIC -> {
                // Both conditions must hold: if the flag is off, or projectFileUrl is empty even
                // with the flag on, a static sticker falls back to the branches below, which work
                // from the sticker's image instead of a project file.
                if (FeatureFlags.projectFileEditEnabled && projectFileUrl.isNotEmpty()) {
                    editorNavigator.openEditorWithProjectFile(
                        context = context,
                        projectFileUrl = projectFileUrl,
                        projectBaseType = projectBaseType,
                        lanviLio = currentLanviLio,
                        stickerImage = stickerImage,
                    )
                } else {
                    // When isEnabled is true, the editor gets a new SingleImage project built from
                    // the sticker's file URI and creation source; when it is false, the route
                    // navigator's creation intent is started instead.
                    if (isEnabled) {
                        editorNavigator.openEditorWithProjectData(
                            context = context,
                            projectData = ProjectBaseType.Image.SingleImage(
                                imageUri = stickerImage.imageFileUri,
                                creationSource = stickerImage.creationSource,
                            ),
                            lanviLio = currentLanviLio,
                            stickerImage = stickerImage,
                        )
                    } else {
                        context.startActivity(
                            navigator.stickerCreationIntentFactory.createStickerImageIntent(
                                currentLanviLio,
                                stickerImage,
                            ),
                        )
                    }
                }
            }

            // Animated stickers always open from the project file, with no flag check and no
            // fallback when projectFileUrl is empty.
            StickerType.ANIMATION -> {
                editorNavigator.openEditorWithProjectFile(
                    context = context,
                    projectFileUrl = projectFileUrl,
                    projectBaseType = projectBaseType,
                    lanviLio = currentLanviLio,
                    stickerImage = stickerImage,
                )
            }
        }
    }

    override fun saveSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?) {
        // Non-static stickers throw here, before any logging and on the caller's thread rather
        // than in the coroutine, so callers must offer save only for STATIC stickers.
        if (stickerImage.stickerType != StickerType.STATIC) {
            throw IllegalArgumentException("Only support saving static sticker for now.")
        }
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.saveToDeviceEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        // The work is tied to lifecycleScope, so it is cancelled with the lifecycle; showSnackbar
        // suspends until the message is dismissed, so messages from repeated saves are shown one
        // after another.
        lifecycleScope.launch {
            // If there is too little external storage, the save ends with a message and nothing is
            // written.
            if (!hasEnoughExternalStorage(context)) {
                snackbarHostState.showSnackbar(context.getString(StickerStrings.notEnoughStorage))
                return@launch
            }
            // On the JVM, coroutine cancellation uses java.util.concurrent.CancellationException,
            // so catching it first keeps a cancelled save from being logged as a failure or
            // showing the failure snackbar.
            try {
                saveStickerImagesToGallery(
                    context = context,
                    images = listOf(stickerImage.imageUrl),
                )
                snackbarHostState.showSnackbar(context.getString(StickerStrings.saveSuccess))
            } catch (e: CancellationException) {
                // Do nothing
            } catch (e: Exception) {
                // Any other exception is logged and reported to the user instead of propagating
                // out of the coroutine.
                Logger2.error(e, "Failed to export single sticker image to gallery.")
                snackbarHostState.showSnackbar(context.getString(StickerStrings.saveFailure))
            }
        }
    }

    override fun shareSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?) {
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.shareEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        // imageUrl is used as a local file path; converting it to a FileProvider content URI lets
        // the receiving app read it, and the MIME type is fixed to PNG whatever the file holds.
        val fileUri = toFileUri(stickerImage, context)
        ShareCompat.IntentBuilder(context)
            .setType("image/png")
            .setStream(fileUri)
            .startChooser()
    }

    override fun moveSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?) {
        // Follows the same static-only rule as saveSticker: other sticker types throw before
        // anything is logged.
        if (stickerImage.stickerType != StickerType.STATIC) {
            throw IllegalArgumentException("Only support moving static sticker for now.")
        }
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.moveEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        // MoveStickerFragment receives the sticker itself and is shown with the same overlay
        // animation as the simulator.
        onAddFragment.invoke(
            MoveStickerFragment.createWithImage(stickerImage),
            FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN,
        )
    }

    override fun deleteSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?) {
        // This menu event is logged as soon as delete is chosen; the dialog callbacks below log
        // their own confirm or cancel event, so one delete flow records two events.
        trackingUtil.logEvent(
            StickerFolderScreen.SeldaNexMenu.SeldaNexEvents.deleteEvent(
                stickerType = stickerImage.stickerType.toRenderType(),
                mediaType = projectBaseType.toProjectMediaType(),
            ),
        )
        // Nothing is deleted until the user confirms; cancelling only logs.
        alertDialogHostState.setAlertDialog(
            alertDialog = StickerListAlertDialog.StickerItemDeleteConfirm(
                onConfirmDeleteClick = {
                    trackingUtil.logEvent(
                        StickerFolderScreen.DeleteStickerDialog.DeleteStickerDialogEvents.deleteEvent(
                            stickerType = stickerImage.stickerType.toRenderType(),
                            mediaType = projectBaseType.toProjectMediaType(),
                        ),
                    )
                    stickerManipulationViewModel.dispatch(
                        StickerManipulationViewModel.Event.DeleteSticker(
                            stickerImages = listOf(stickerImage),
                        ),
                    )
                },
                onCancelClick = {
                    trackingUtil.logEvent(
                        StickerFolderScreen.DeleteStickerDialog.DeleteStickerDialogEvents.cancelEvent(
                            stickerType = stickerImage.stickerType.toRenderType(),
                            mediaType = projectBaseType.toProjectMediaType(),
                        ),
                    )
                },
            ),
        )
    }

    /**
     * The authority must match a provider declared for the app, and getUriForFile throws
     * IllegalArgumentException when the file lies outside that provider's configured paths.
     */
    private fun toFileUri(stickerImage: StickerImage, context: Context): Uri {
        return FileProvider.getUriForFile(
            context,
            "com.linecorp.caldanor.fileprovider",
            File(stickerImage.imageUrl),
        )
    }
}
