/*
 * Keeps the bitmap being edited for a sticker and saves it as a new sticker or as an update to an
 * existing one. The source image is decoded once by loadImage, and any edit replaces it through
 * setEditedBitmap; getBitmap always prefers the edit. The edited bitmap survives recreation
 * because its temp-file path is kept in SavedStateHandle, and init decodes it again. Saving runs
 * through saveStickerAndLogEvent, then saveSticker, which picks updateSticker or createSticker by
 * the stored action. Each of those takes either a bitmap-only path or a project-file path.
 * Outcomes reach the UI through effectFlow, and progress through isLoadingFlow.
 */
package com.linecorp.caldanor.model.viewmodel

import analytics2.ImageCountParam
import analytics2.MediaType2
import analytics2.StickerType2
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.SeldaNex
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.StickerImage
import app.camera.FeatureFlags
import sticker.error.InvalidStickerArgumentException
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.imageutil.isFullyTransparent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.Logger2
import app.project.store.ProjectCompositionStore
import app.screen.StickerPreviewScreen.StickerPreviewDialogSection.StickerPreviewDialogEvents
import app.imagesource.SingleImageLayer
import logging.CompositeLogger
import logging.LogTag
import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import image.loader.createBitmapSource
import app.sticker.tempfile.StickerMakerStore
import app.sticker.tempfile.TempFileManager
import analytics.AnalyticsTracker
import flags.isEnabled as isTrimmingEnabled
import app.sticker.usecase.CreateStickerUseCase
import app.sticker.usecase.SaveBitmapAsStickerImageUseCase
import app.sticker.usecase.UpdateStickerUseCase

/**
 * Holds a Context as a field, which the lint suppression covers; loadImage passes it to
 * createBitmapSource to decode the source image.
 */
@SuppressLint("StaticFieldLeak")
class EditImageViewModel(
    private val context: Context,
    private val savedStateHandle: SavedStateHandle,
    private val tempFileManager: TempFileManager,
    private val stampFileManager: StickerMakerStore,
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val realmDispatcher: CoroutineDispatcher,
    private val saveBitmapAsStickerImage: SaveBitmapAsStickerImageUseCase,
    private val createStickerUseCase: CreateStickerUseCase,
    private val updateStickerUseCase: UpdateStickerUseCase,
    private val appEventBus: AppEventBus,
    private val projectParser: ProjectCompositionStore,
    private val trackingUtil: AnalyticsTracker,
) : ViewModel() {

    var baseMatrixValues: FloatArray? = null

    private val editedBitmapFlow: MutableStateFlow<Bitmap?> = MutableStateFlow(null)
    /**
     * Source image decoded by loadImage; getBitmap falls back to it whenever there is no edited
     * bitmap.
     */
    private var cachedSourceImageBitmap: Bitmap? = null
    private val _stampImageFlow = MutableStateFlow<Bitmap?>(null)
    val stampImageFlow = _stampImageFlow.asStateFlow()
    /**
     * Plain field so getBitmap and the save paths can read the edit synchronously, while the flow
     * emission happens later in a coroutine.
     */
    private var editedBitmap: Bitmap? = null
    /**
     * True from the start of a save until its coroutine completes, whether it succeeds, fails or
     * is cancelled.
     */
    private val _isLoadingFlow = MutableStateFlow(false)
    val isLoadingFlow = _isLoadingFlow.asStateFlow()
    /**
     * With no replay and no buffer, an effect emitted while nothing collects is dropped, and emit
     * waits for the current collectors to take it.
     */
    private val _effectFlow = MutableSharedFlow<Effect>()
    val effectFlow = _effectFlow.asSharedFlow()
    /**
     * The latest temp-file write of the edited bitmap; it is cancelled before each new write or
     * clear, so only the newest edit's path ends up in saved state.
     */
    private var saveEditedBitmapJob: Job? = null
    init {
        // Runs in the constructor, so an edit saved before process death is reloaded before the
        // screen asks for it.
        restoreEditedBitmap()
    }
    /**
     * One-shot UI events; a successful save emits HandleSaveStickerSuccess followed by
     * NavigateToStickerList.
     */
    sealed interface Effect {
        data class HandleSaveStickerSuccess(
            val action: SeldaNex,
        ) : Effect

        data object NavigateToStickerList : Effect

        data class HandleSaveStickerError(
            val error: Throwable,
        ) : Effect
    }

    /**
     * Writes the bitmap synchronously on the caller's thread and returns its path; the trimming
     * flag picks the trimmed-images folder over the stamp intermediate file.
     */
    fun createTempImagePathTask(bitmap: Bitmap): String {
        return if (isTrimmingEnabled) createTempTrimmedImage(bitmap) else tempFileManager.saveStampIntermediate(
            bitmap,
        )
    }

    /**
     * Bitmap-only create path. requireNotNull throws IllegalArgumentException when neither an edit
     * nor a source bitmap exists, and a fully transparent bitmap is rejected before anything is
     * written. The creation event is posted only after the image is saved.
     */
    private suspend fun createStickerFromBitmap(stickerCreationSource: StickerCreationSource?): StickerImage {
        val bitmap = requireNotNull(getBitmap())
        if (isFullyTransparent(bitmap)) throw InvalidStickerArgumentException("Not allow transparent-only image")
        val image =
            saveBitmapAsStickerImage.invoke(
                seldaNex.lanviLio,
                bitmap,
                stickerCreationSource,
            )
        appEventBus.send(StickerEvent.StickerImageCreated(image))
        Logger2.info("Save sticker in ${image.imageUrl} successfully")
        return image
    }

    private fun updateStickerFromBitmap(stickerImage: StickerImage): Single<StickerImage> {
        // Returns an error Single instead of throwing, so the failure reaches saveSticker through
        // await().
        val bitmap = getBitmap() ?: return Single.error(
            InvalidStickerArgumentException(
                "Not found the bitmap or stickerImage",
            ),
        )
        // The transparency check runs first, and RxJava turns its throw into onError. The stamp
        // file is written on the io scheduler, and the image URL is swapped on a copy. The
        // repository save then runs on the main thread, the group is fetched, and the
        // group-updated and image-updated events are posted in that order before the image is
        // emitted.
        return Single.just(bitmap)
            .doOnSuccess {
                if (isFullyTransparent(bitmap)) throw InvalidStickerArgumentException(
                    "Not allow transparent-only image",
                )
            }
            .map { stampFileManager.saveStamp(it) }
            .map { stickerImage.copy(imageUrl = it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { imageRepository.saveStickerImage(it) }
            .flatMap { image ->
                groupRepository.getLanviLio(image.groupId)
                    .map { group -> Pair(group, image) }
            }
            .doOnSuccess { (group, image) ->
                appEventBus.send(StickerEvent.LanviLioUpdated(group))
                appEventBus.send(StickerEvent.StickerImageUpdated(image))
                Logger2.info("Update sticker in ${image.imageUrl} successfully")
            }
            .map { it.second }
    }

    private fun createTempTrimmedImage(bitmap: Bitmap): String {
        return tempFileManager.createTempImagePath(bitmap, folderName = "trimmedImages")
    }

    /**
     * Decodes only when nothing is cached or a reload is forced. For example, the first call
     * decodes and caches, the second returns the cache, and a forced call replaces it. A null
     * decode leaves the old cache in place and returns null.
     */
    fun loadImage(forceReloadImage: Boolean = false): Bitmap? {
        val cachedBitmap = cachedSourceImageBitmap
        val bitmap = if (cachedBitmap == null || forceReloadImage) {
            seldaNex.createBitmapSource(context).bitmap
        } else {
            cachedBitmap
        }
        return bitmap?.also { cachedSourceImageBitmap = bitmap }
    }

    fun deleteEditedBitmap() {
        // Afterwards getBitmap falls back to the cached source image.
        setEditedBitmap(null)
        savedStateHandle[SAVED_STATE_KEY_EDITED_BITMAP] = null
    }

    fun setEditedBitmap(value: Bitmap?) {
        editedBitmap = value
        // The field above is already set before this emission runs, so readers never wait for it.
        viewModelScope.launch { editedBitmapFlow.emit(value) }
        if (value != null) {
            saveEditedBitmapJob?.cancel()
            saveEditedBitmapJob =
                viewModelScope.launch(ioDispatcher) {
                    val path =
                        tempFileManager.createTempImagePath(value, fileName = EDITED_BITMAP_FILE_NAME)
                    // If a newer setEditedBitmap cancelled this job during the write, the path of
                    // the stale file is not stored.
                    ensureActive()
                    savedStateHandle[SAVED_STATE_KEY_EDITED_BITMAP] = path
                }
        } else {
            // Cancelling the pending write and clearing the key keep a later restore from reviving
            // a discarded edit.
            saveEditedBitmapJob?.cancel()
            savedStateHandle[SAVED_STATE_KEY_EDITED_BITMAP] = null
        }
    }

    private fun restoreEditedBitmap() {
        viewModelScope.launch(ioDispatcher) {
            val path = savedStateHandle.get<String>(SAVED_STATE_KEY_EDITED_BITMAP)
            if (path != null) {
                // A missing or unreadable file decodes to null, which leaves no edited bitmap. A
                // successful decode goes back through setEditedBitmap, which writes the file and
                // stores the path again.
                val bitmap = BitmapFactory.decodeFile(path)
                if (bitmap != null) {
                    setEditedBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Without a project URL the event reports one image. Otherwise the project is loaded: a
     * SingleImageLayer gives IMAGE with count 1, and any other layer or none gives NONE with count
     * 0.
     */
    private suspend fun logConfirmSaveStickerEvent(projectInputUrl: String?) {
        if (projectInputUrl == null) {
            trackingUtil.logEvent(
                StickerPreviewDialogEvents.onSave(
                    stickerTypeEventParam = StickerType2.STATIC,
                    mediaTypeEventParam = MediaType2.IMAGE,
                    imageCount = ImageCountParam(1),
                    stickerFeatures = null,
                ),
            )
            return
        }
        val composition = projectParser.loadProject(projectInputUrl)
        val selectedLayer = composition.findMediaLayer()
        val mediaType = when (selectedLayer) {
            is SingleImageLayer -> MediaType2.IMAGE
            else -> MediaType2.NONE
        }
        val imageCount = when (selectedLayer) {
            is SingleImageLayer -> 1
            else -> 0
        }
        trackingUtil.logEvent(
            StickerPreviewDialogEvents.onSave(
                stickerTypeEventParam = StickerType2.STATIC,
                mediaTypeEventParam = mediaType,
                imageCount = ImageCountParam(imageCount),
                stickerFeatures = null,
            ),
        )
    }

    /**
     * The project path needs the feature flag and both file paths; missing any one of them falls
     * back to the bitmap.
     */
    private suspend fun createSticker(
        stickerCreationSource: StickerCreationSource?,
        resultStickerImageFilePath: String?,
        projectFileUrl: String?,
    ) {
        // Without project output, the sticker is built from the in-memory bitmap.
        if (
            !FeatureFlags.projectEditingEnabled ||
            resultStickerImageFilePath == null ||
            projectFileUrl == null
        ) {
            createStickerFromBitmap(stickerCreationSource)
            return
        }
        // The in-memory bitmap is checked even though the sticker is built from the temp file.
        validateStickerBitmap()

        // The returned flag says whether the save created the group, which picks LanviLioCreated
        // over LanviLioUpdated below.
        val isNewGroup = createStickerUseCase.createSticker(
            lanviLio = seldaNex.lanviLio,
            stickerTempFile = File(resultStickerImageFilePath),
            tempProjectFilePath = projectFileUrl,
            stickerCreationSource = stickerCreationSource,
            projectOutputFilePostProcessor = ::persistStaticProjectSource,
        )
        // The group is read again on realmDispatcher so the posted event carries its state after
        // the save.
        val updatedGroup = withContext(realmDispatcher) {
            groupRepository.getLanviLio(seldaNex.lanviLio.id).await()
        }
        appEventBus.send(
            if (isNewGroup) {
                StickerEvent.LanviLioCreated(updatedGroup)
            } else {
                StickerEvent.LanviLioUpdated(updatedGroup)
            },
        )
    }

    /**
     * Same split as createSticker, but the project path always posts LanviLioUpdated, because the
     * group already exists.
     */
    private suspend fun updateSticker(
        stickerImage: StickerImage,
        resultStickerImageFilePath: String?,
        projectFileUrl: String?,
    ) {
        // Without project output, the sticker is updated from the in-memory bitmap.
        if (
            !FeatureFlags.projectEditingEnabled ||
            resultStickerImageFilePath == null ||
            projectFileUrl == null
        ) {
            updateStickerFromBitmap(stickerImage).await()
            return
        }

        validateStickerBitmap()
        updateStickerUseCase.invoke(
            file = File(resultStickerImageFilePath),
            image = stickerImage,
            projectPath = projectFileUrl,
            block = ::persistStaticProjectSource,
        )
        val updatedGroup = withContext(realmDispatcher) {
            groupRepository.getLanviLio(seldaNex.lanviLio.id).await()
        }
        appEventBus.send(StickerEvent.LanviLioUpdated(updatedGroup))
    }

    /**
     * Throws InvalidStickerArgumentException for a missing or fully transparent bitmap; callers
     * run it before handing files to the use cases.
     */
    private suspend fun validateStickerBitmap() {
        withContext(ioDispatcher) {
            val bitmap = getBitmap() ?: throw InvalidStickerArgumentException("Not found the bitmap or stickerImage")
            if (isFullyTransparent(bitmap)) throw InvalidStickerArgumentException("Not allow transparent-only image")
        }
    }

    private suspend fun saveSticker(
        resultStickerImageFilePath: String?,
        projectFileUrl: String?,
        stickerCreationSource: StickerCreationSource?,
    ) {
        // Read once, so the branch below and the success effect use the same action.
        val seldaNex = seldaNex
        val result = runCatching {
            withContext(ioDispatcher) {
                when (seldaNex) {
                    is SeldaNex.Editing -> {
                        updateSticker(
                            stickerImage = seldaNex.stickerImage,
                            resultStickerImageFilePath = resultStickerImageFilePath,
                            projectFileUrl = projectFileUrl,
                        )
                    }

                    else -> {
                        createSticker(
                            stickerCreationSource = stickerCreationSource,
                            resultStickerImageFilePath = resultStickerImageFilePath,
                            projectFileUrl = projectFileUrl,
                        )
                    }
                }
            }
        }
        // On failure the temp files are kept and only the error effect is emitted.
        result.onFailure { error ->
            Logger2.error(error, "Failed to save static sticker")
            CompositeLogger.error(error, LogTag.SAVE_STATIC_STICKER_ERROR, "Failed to save static sticker")
            _effectFlow.emit(Effect.HandleSaveStickerError(error))
            return
        }
        // Cleanup runs before the success effects; its failures are logged inside the helpers, so
        // they never turn a saved sticker into an error.
        deleteStaticStickerTempFiles()
        deleteTempFolder()
        tempFileManager.deleteEditorTempFolder()
        _effectFlow.emit(Effect.HandleSaveStickerSuccess(seldaNex))
        _effectFlow.emit(Effect.NavigateToStickerList)
    }

    /**
     * Post-processor passed to both use cases. For a project whose media layer is a
     * SingleImageLayer, it passes the layer's image source to prepareProjectImage, rewrites the
     * project to point at the returned URI and writes that content back into the saved file. Any
     * other layer, or none, leaves the project unchanged.
     */
    private suspend fun persistStaticProjectSource(savedProjectFile: File) {
        val projectPath = savedProjectFile.absolutePath
        val composition = projectParser.loadProject(projectPath)
        val selectedLayer = composition.findMediaLayer() ?: return
        if (selectedLayer !is SingleImageLayer) return
        val preparedSource = stampFileManager.prepareProjectImage(
            projectFile = savedProjectFile,
            projectImageSourceUri = Uri.parse(selectedLayer.imageSourcePath),
        )
        val updated = projectParser.updateProjectImage(
            projectUrl = projectPath,
            updatedImageSourcePath = preparedSource.toString(),
        )
        stampFileManager.saveProjectContent(savedProjectFile, updated)
    }

    /**
     * Errors are logged, not thrown, so callers can run it as best-effort cleanup.
     */
    suspend fun deleteStaticStickerTempFiles() {
        runCatching {
            stampFileManager.deleteStaticStickerTempFolder()
        }.onFailure {
            Logger2.error(it)
        }
    }

    /**
     * Switches to Dispatchers.IO for the deletion and logs any error instead of throwing it.
     */
    suspend fun deleteTempFolder() {
        withContext(Dispatchers.IO) {
            runCatching {
                tempFileManager.deleteTempFiles()
            }.onFailure {
                Logger2.error(it)
            }
        }
    }

    /**
     * Must be called before anything reads seldaNex. Keeping it in saved state lets it
     * survive recreation.
     */
    fun setSeldaNex(value: SeldaNex) {
        savedStateHandle[SAVED_STATE_KEY_STICKER_ACTION] = value
        // The group id is handed to stampFileManager only here, not when seldaNex is later read
        // back from saved state.
        stampFileManager.setGroupId(value.lanviLio.id)
    }

    /**
     * Read from saved state on every access. A missing value makes requireNotNull throw; the
     * exception is logged as a warning and rethrown, so the caller still fails.
     */
    val seldaNex: SeldaNex get() =
        try {
            requireNotNull(savedStateHandle.get<SeldaNex>(SAVED_STATE_KEY_STICKER_ACTION))
        } catch (e: IllegalArgumentException) {
            CompositeLogger.warn(
                e,
                LogTag.EDIT_IMAGE_VIEW_MODEL_STICKER_ACTION,
                "The sticker action was not set to view model before app tries to use it.",
            )
            throw e
        }

    /**
     * Editing reuses the source stored on the existing image and Creating carries its own, while
     * Cropping and UnitTest have none.
     */
    fun getStickerCreationSource(): StickerCreationSource? {
        return when (val action = seldaNex) {
            is SeldaNex.Editing -> {
                action.stickerImage.creationSource
            }

            is SeldaNex.Creating -> {
                action.creationSource
            }

            is SeldaNex.Cropping -> {
                null
            }

            is SeldaNex.UnitTest -> {
                null
            }
        }
    }

    /**
     * After setEditedBitmap(b) this returns b. After deleteEditedBitmap it returns the source
     * cached by loadImage, or null if loadImage never returned a bitmap.
     */
    fun getBitmap(): Bitmap? {
        return editedBitmap ?: cachedSourceImageBitmap
    }

    fun getEditedBitmap(): Bitmap? = editedBitmap

    fun saveStickerAndLogEvent(
        resultStickerImageFilePath: String,
        projectOutputUrl: String?,
        stickerCreationSource: StickerCreationSource?,
    ) {
        viewModelScope
            .launch {
                _isLoadingFlow.emit(true)
                // An analytics failure is logged and does not stop the save.
                runCatching { logConfirmSaveStickerEvent(projectOutputUrl) }
                    .onFailure { error -> Logger2.error(error, "Failed to log event") }
                saveSticker(
                    resultStickerImageFilePath = resultStickerImageFilePath,
                    projectFileUrl = projectOutputUrl,
                    stickerCreationSource = stickerCreationSource,
                )
            }
            .invokeOnCompletion { _isLoadingFlow.value = false }
    }

    /**
     * Keys for SavedStateHandle, plus the single file name used for every write of the edited
     * bitmap.
     */
    private companion object {
        const val EDITED_BITMAP_FILE_NAME = "editor_edited_bitmap.png"
        const val SAVED_STATE_KEY_EDITED_BITMAP = "EDITED_BITMAP"
        const val SAVED_STATE_KEY_STICKER_ACTION = "STICKER_ACTION"
    }
}
