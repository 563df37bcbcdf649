/*
 * Saves an animated sticker into a sticker group, logging an analytics event first and reporting
 * the outcome to the UI. saveStickerAndLogEvent is the only public entry point. It checks its
 * inputs, raises the loading flag and logs the event, swallowing any logging failure. It then
 * creates or updates the sticker, reloads the group on realmDispatcher, announces it on the app
 * event bus and emits a UiEffect. The loading flag is cleared when the launched job completes,
 * whether it succeeds, fails or is cancelled.
 */
package animatedsticker.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsTracker
import app.screen.StickerPreviewScreen.StickerPreviewDialogSection.StickerPreviewDialogEvents
import analytics2.ImageCountParam
import analytics2.StickerType2
import app.campaign.LanviLioRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.extension.toMediaSourceType
import app.imagesource.ImageMediaLayer
import app.imagesource.SingleImageLayer
import app.imagesource.VideoMediaLayer
import app.project.layerCountParam
import app.project.store.ProjectCompositionStore
import app.sticker.tempfile.StickerMakerStore
import app.sticker.usecase.CreateStickerUseCase
import app.sticker.usecase.UpdateStickerUseCase
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerMediaSource
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.CompositeLogger
import logging.LogTag
import logging.Logger2

class AnimatedStickerViewModel(
    private val stampFileManager: StickerMakerStore,
    private val groupRepository: LanviLioRepository,
    private val realmDispatcher: CoroutineDispatcher,
    private val appEventBus: AppEventBus,
    private val createStickerUseCase: CreateStickerUseCase,
    private val updateStickerUseCase: UpdateStickerUseCase,
    private val projectParser: ProjectCompositionStore,
    private val trackingUtil: AnalyticsTracker,
) : ViewModel() {
    /**
     * True only while a save job launched by saveStickerAndLogEvent is running.
     */
    private val loadingState = MutableStateFlow(false)
    val isLoadingFlow = loadingState.asStateFlow()

    /**
     * Has no replay, so an effect emitted while nothing collects is lost rather than delivered
     * later.
     */
    private val effectSharedFlow = MutableSharedFlow<UiEffect>()
    val effectFlow = effectSharedFlow.asSharedFlow()

    sealed interface UiEffect {
        data class NavigateToStickerList(val lanviLio: LanviLio) : UiEffect
        data class HandleSaveStickerError(val error: Throwable) : UiEffect
    }

    /**
     * Returns without logging if the media source type, the project URL or the project's media
     * layer is missing. The project is loaded again from projectUrl just to count its images.
     */
    private suspend fun logConfirmSaveStickerEvent(
        stickerMediaSource: StickerMediaSource?,
        projectOutput: ProjectOutput?,
    ) {
        val stickerMediaSourceType =
            stickerMediaSource?.toMediaSourceType() ?: return
        val projectUrl = projectOutput?.projectUrl ?: return
        val project = projectParser.loadProject(projectUrl)
        val mediaLayer = project.findMediaLayer() ?: return
        // An image media layer counts its frame layers, for example 12 frames gives 12. A single
        // image layer throws, and the caller's try block catches it.
        val imageCount = when (mediaLayer) {
            is ImageMediaLayer -> mediaLayer.imageFrameLayers.size
            is SingleImageLayer -> error("Animated sticker simulator should not have single image media layer")
            is VideoMediaLayer -> {
                // track 0 for video media layer count
                0
            }
        }
        trackingUtil.logEvent(
            StickerPreviewDialogEvents.onSave(
                stickerTypeEventParam = StickerType2.ANIMATED,
                mediaTypeEventParam = stickerMediaSourceType,
                imageCount = ImageCountParam(imageCount),
                stickerFeatures = project.layerCountParam
            )
        )
    }

    private suspend fun saveAnimatedSticker(
        lanviLio: LanviLio,
        stickerTempFilePath: String,
        projectUrl: String,
        stickerImageToEdit: StickerImage?,
    ) {
        // Any exception thrown by create, update, reload or send ends up in onFailure instead of
        // propagating out of the coroutine.
        runCatching {
            // Only the create path can report a new sticker set. An edit always sends
            // LanviLioUpdated.
            val isNewStickerSet = if (stickerImageToEdit == null) {
                createStickerUseCase.createSticker(
                    lanviLio,
                    File(stickerTempFilePath),
                    projectUrl,
                )
            } else {
                updateStickerUseCase(
                    File(stickerTempFilePath),
                    stickerImageToEdit,
                    projectUrl,
                )
                false
            }
            // The group is read again after the save so the event and navigation carry its updated
            // state. The create path uses findLanviLioById, while the edit path uses getLanviLio.
            val newLanviLio = withContext(realmDispatcher) {
                if (stickerImageToEdit == null) {
                    groupRepository.findLanviLioById(lanviLio.id).await()
                } else {
                    groupRepository.getLanviLio(lanviLio.id).await()
                }
            }

            if (isNewStickerSet) {
                appEventBus.send(StickerEvent.LanviLioCreated(newLanviLio))
            } else {
                appEventBus.send(StickerEvent.LanviLioUpdated(newLanviLio))
            }
            newLanviLio
        }
            .onFailure {
                // On failure the temp files are left in place and the UI receives the error to
                // handle.
                Logger2.error(it)
                effectSharedFlow.emit(UiEffect.HandleSaveStickerError(it))
            }
            .onSuccess { newLanviLio ->
                deleteStickerTempFiles()
                // Navigation is emitted only after temp-file deletion finishes.
                effectSharedFlow.emit(UiEffect.NavigateToStickerList(newLanviLio))
            }
    }

    /**
     * Errors are logged and not rethrown, so a failed cleanup never prevents the navigation effect
     * after a save.
     */
    suspend fun deleteStickerTempFiles() {
        try {
            stampFileManager.deleteAnimatedStickerTempFolder()
        } catch (throwable: Throwable) {
            Logger2.error(throwable)
        }
    }

    fun saveStickerAndLogEvent(
        stickerMediaSource: StickerMediaSource?,
        lanviLio: LanviLio?,
        projectOutput: ProjectOutput?,
        stickerImageToEdit: StickerImage?,
    ) {
        // Both values are required for the file path and project URL, so a missing one ends the
        // call without touching the loading state.
        if (lanviLio == null || projectOutput == null) {
            Logger2.debug("Sticker group or project output is null, cannot save sticker")
            CompositeLogger.warn(
                logTag = LogTag.SAVE_ANIMATED_STICKER_ERROR,
                message = "Sticker group or project output is null, cannot save sticker",
            )
            return
        }
        viewModelScope.launch {
            loadingState.emit(true)
            // Analytics is best effort: a failure here is logged and the save still runs.
            try {
                logConfirmSaveStickerEvent(stickerMediaSource, projectOutput)
            } catch (throwable: Throwable) {
                Logger2.info(throwable, "Failed to log event")
            }
            saveAnimatedSticker(
                lanviLio,
                projectOutput.stickerFilePath,
                projectOutput.projectUrl,
                stickerImageToEdit,
            )
        }.invokeOnCompletion {
            // The completion handler is not a suspend function, so it sets the value directly
            // instead of calling emit.
            loadingState.value = false
        }
    }
}
