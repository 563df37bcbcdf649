/*
 * Runs a preview screen that turns pairs of images and deco frames into static stickers, lets the
 * user retry or re-adjust single stickers, and saves the successful ones as a new sticker group.
 * Generation first fills the list with DownloadingItem placeholders. It then collects the
 * generation use case's status flow, and each status replaces the whole item list. Single-item
 * changes, such as a retry or an edit, go through updateStickerItem, which swaps items matched by
 * deco frame id in a compare-and-set loop. One-off results such as errors or navigation after
 * saving go through an unlimited effect channel. Saving needs every item to have reached a
 * GeneratedItem state.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.FeatureFlags
import app.campaign.LanviLioRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.extension.deleteTempFile
import app.extension.saveToFile
import app.imageutil.isNoSpaceError
import app.lifecycle.SchedulerProvider
import logging.Logger2
import app.sticker.tempfile.TempFileManager
import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase
import app.sticker.usecase.SaveImageUriAsStickerImageUseCase
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import obdenex.GenerateBitmapWithObdeNexUseCase
import obdenex.GenerateStaticStickerObdeNexPackageFlowUseCase
import obdenex.GenerateStaticStickerObdeNexPackageFlowUseCase.ItemStatus
import obdenex.GenerateStaticStickerObdeNexPackageFlowUseCase.ProcessingError
import obdenex.SaveObdeNexPackageUseCase
import obdenex.SaveObdeNexPackageUseCase.Item as ObdeNexItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.CompositeLogger
import logging.LogTag
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Owns mutableUiState and the effect channel. mutableUiState is internal so
 * GenerateStickerCollector can write to it, while the UI reads only uiState and uiEffect.
 */
class ObdeNexPackagePreviewViewModel(
    private val generateStaticStickerObdeNexPackageUseCase: GenerateStaticStickerObdeNexPackageFlowUseCase,
    private val generateBitmapWithObdeNexUseCase: GenerateBitmapWithObdeNexUseCase,
    private val saveImageUriAsStickerImageUseCase: SaveImageUriAsStickerImageUseCase,
    private val saveObdeNexPackageUseCase: SaveObdeNexPackageUseCase,
    private val createTempLanviLioWithAutoIdUseCase: CreateTempLanviLioWithAutoIdUseCase,
    private val groupRepository: LanviLioRepository,
    private val appEventBus: AppEventBus,
    private val tempFileManager: TempFileManager,
) : ViewModel() {

    /**
     * Holds the running full generation. Starting a new one cancels it, so an older status flow
     * stops overwriting stickerItems.
     */
    private var generationJob: Job? = null
    /**
     * Non-null only while a single-item retry runs. regenerateErrorStickerItem ignores calls while
     * this job is active, so at most one retry runs at a time.
     */
    private var regenerationErrorJob: Job? = null

    internal val mutableUiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    /**
     * With unlimited capacity, send never suspends waiting for a reader. receiveAsFlow hands each
     * effect to just one collector, so effects are consumed once rather than replayed.
     */
    private val uiEffectChannel: Channel<Effect> = Channel(capacity = Channel.UNLIMITED)
    val uiEffect: Flow<Effect> = uiEffectChannel.receiveAsFlow()

    fun generateStaticStickerObdeNexPackage(
        imageUris: List<Uri>,
        decoFrames: List<ObdeNex>,
        stickerSize: Size
    ) {
        // cancel does not wait for the old coroutine to finish; it only stops it at its next
        // suspension point.
        generationJob?.cancel()
        generationJob = viewModelScope.launch {
            // Clean up previous temp folder before generation
            deleteObdeNexPackageTempFiles()

            // Create all items including failed ones
            val items = createStickerItems(imageUris, decoFrames, stickerSize)
            // Replaces the whole state, discarding items from any earlier run, before the first
            // status arrives.
            mutableUiState.value = UiState(items)

            val statusFlow = generateStaticStickerObdeNexPackageUseCase(
                imageUris = imageUris,
                decoFrames = decoFrames,
                stickerSize = stickerSize
            )
            // Suspends until the status flow completes or the job is cancelled. Each emission
            // rebuilds stickerItems from the use case's own statuses.
            statusFlow.collect(GenerateStickerCollector(this@ObdeNexPackagePreviewViewModel))
        }
    }

    /**
     * Builds a replacement preview for the adjustment screen without touching uiState. On failure
     * it sends ShowGenerateError and returns null. The returned preview carries the new image's
     * transform matrix and original size, which editStickerItem later applies.
     */
    suspend fun prepareReplacementStickerItem(
        preview: PreviewItem.StickerAdjustmentPreview,
        replacementImageUri: Uri,
    ): PreviewItem.StickerAdjustmentPreview? {
        val replacementBitmap = generateBitmapWithObdeNexUseCase(
            imageUri = replacementImageUri,
            obdeNexToolBarItem = preview.obdeNexToolBarItem,
            stickerSize = preview.stickerSize
        )

        if (replacementBitmap.isFailure) {
            uiEffectChannel.send(Effect.ErrorEffect.ShowGenerateError)
            return null
        }

        // getOrThrow cannot throw here because the failure case has already returned.
        val replacementResult = replacementBitmap.getOrThrow()
        return preview.copy(
            imageUri = replacementImageUri,
            transformMatrix = replacementResult.transformMatrix,
            originalImageSize = replacementResult.originalImageSize,
        )
    }

    /**
     * Marks the failed item as RegeneratingFailedItem right away, which makes canSave false. It
     * then regenerates just that one image-and-frame pair in the background.
     */
    fun regenerateErrorStickerItem(errorItem: PreviewItem.FailedItem) {
        if (regenerationErrorJob?.isActive == true) return
        updateStickerItem(
            targetObdeNexId = errorItem.obdeNex.id,
            updatedItem = PreviewItem.RegeneratingFailedItem(
                imageUri = errorItem.imageUri,
                stickerSize = errorItem.stickerSize,
                obdeNex = errorItem.obdeNex,
                previousError = errorItem.error
            )
        )
        regenerationErrorJob = viewModelScope.launch {
            // The number of current SuccessItems is passed as startIndex. For example, with 3
            // successful stickers the retried one starts at index 3.
            val currentCount = uiState.value.successItems.size
            val singleItemFlow = generateStaticStickerObdeNexPackageUseCase(
                imageUris = listOf(errorItem.imageUri),
                decoFrames = listOf(errorItem.obdeNex),
                stickerSize = errorItem.stickerSize,
                startIndex = currentCount
            )

            // The first status whose item is a GeneratedItem is used. If the flow ends without
            // one, the result is null and the list is left as it is.
            val result = singleItemFlow
                .firstOrNull { status ->
                    status.items.firstOrNull()?.toPreviewItem() is PreviewItem.GeneratedItem
                }
                ?.items
                ?.firstOrNull()
                ?.let { it.toPreviewItem() as? PreviewItem.GeneratedItem }

            // Matching is by deco frame id, so the RegeneratingFailedItem placed above is the
            // entry that gets replaced.
            result?.let {
                updateStickerItem(errorItem.obdeNex.id, it)
            }
        }
        // Clears the reference when the job completes, including on cancellation, so a later retry
        // is allowed again.
        regenerationErrorJob?.invokeOnCompletion {
            regenerationErrorJob = null
        }
    }

    /**
     * Applies an adjusted matrix to the SuccessItem with the same deco frame id. If no such
     * SuccessItem exists, for instance because the item failed in the meantime, it returns without
     * doing anything.
     */
    suspend fun editStickerItem(
        preview: PreviewItem.StickerAdjustmentPreview,
        adjustedMatrix: Matrix
    ) {
        val targetItem = uiState.value.successItems.firstOrNull { item ->
            item.obdeNex.id == preview.obdeNex.id
        } ?: return

        // imageUri and originalImageSize come from the preview, so an image swapped in through
        // prepareReplacementStickerItem is the one re-rendered.
        val updatedItem = targetItem.copy(
            imageUri = preview.imageUri,
            transformMatrix = adjustedMatrix,
            originalImageSize = preview.originalImageSize
        )

        // Only a SuccessItem replaces the list entry. A FailedItem leaves the old sticker in place
        // and sends a generic error effect, so the specific cause is not passed on.
        when (val result = regenerateStickerWithNewMatrix(updatedItem, adjustedMatrix)) {
            is PreviewItem.SuccessItem -> {
                updateStickerItem(targetItem.obdeNex.id, result)
            }
            else -> {
                uiEffectChannel.send(Effect.ErrorEffect.HandleCommonError(throwable = Exception("Failed to regenerate sticker after edit.")))
            }
        }
    }

    /**
     * Saves every SuccessItem into a newly created temporary sticker group. On success it clears
     * temp files and asks the UI to move to the sticker list. Failed items are skipped rather than
     * blocking the save.
     */
    suspend fun saveObdeNexPackage(windowSize: Point) {
        // Saving is only allowed once every item has been generated
        if (!uiState.value.isAllGenerated) {
            // A list holding any DownloadingItem, ReadyToGenerateItem, InProgressItem or
            // ValidationFailedItem stops here, since none of them is a GeneratedItem.
            Logger2.i("Attempted to save deco frame package before generation was finished.")
            return
        }

        // Reached when every item failed, or when both input lists were empty. all over an empty
        // list is true, so isAllGenerated passes, but successItems is empty.
        if (uiState.value.successItems.isEmpty()) {
            Logger2.i("No successfully generated stickers to save.")
            return
        }

        // The group is created first so the images have a target. If saving reports errors, the
        // group is deleted again below.
        val lanviLio = createTempLanviLioWithAutoIdUseCase(StickerType.STATIC)

        // With project save off, only the rendered output images are saved. With it on, each
        // item's source image, toolbar item, matrix and sizes are passed along with the output.
        val saveErrors = if (!FeatureFlags.useProjectSave) {
            val saveResult = saveImageUriAsStickerImageUseCase.createStickerImages(
                targetLanviLio = lanviLio,
                imageUris = uiState.value.successItems.map { it.outputImageUri },
                windowSize = windowSize,
            )
            saveResult.errors.map { it.toSaveResultFromGroup() }
        } else {
            val saveItems = uiState.value.successItems.map { item ->
                ObdeNexItem(
                    imageUri = item.imageUri,
                    outputImageUri = item.outputImageUri,
                    obdeNexToolBarItem = item.obdeNexToolBarItem,
                    transformMatrix = item.transformMatrix,
                    originalImageSize = item.originalImageSize,
                    stickerSize = item.stickerSize,
                )
            }
            val saveResult = saveObdeNexPackageUseCase.save(lanviLio, saveItems)
            saveResult.errors.map { it.toSaveResult() }
        }

        // Only the first error is shown; any others are dropped.
        if (saveErrors.isNotEmpty()) {
            val deleteResult = deleteLanviLio(lanviLio)
            // A failed delete is logged to both loggers, but it does not replace the save error
            // shown to the user.
            deleteResult.exceptionOrNull()?.also { exception ->
                val message = "Failed to delete sticker group after save error. groupId: ${lanviLio.id}"
                Logger2.e(exception, message)
                CompositeLogger.error(
                    throwable = exception,
                    logTag = LogTag.DECO_FRAME_PACKAGE_ERROR,
                    message = message,
                )
            }
            uiEffectChannel.send(saveErrors.first())
        } else {
            // Temp files are cleared only after a successful save. When saving fails, both the
            // files and the state are left unchanged, so saving can be tried again.
            deleteObdeNexPackageTempFiles()
            uiEffectChannel.send(Effect.MoveToStickerList(lanviLio))
        }
    }

    /**
     * Re-renders the sticker with the new matrix and turns any failure into a FailedItem instead
     * of throwing, so callers only check the returned type.
     */
    private suspend fun regenerateStickerWithNewMatrix(item: PreviewItem.SuccessItem, adjustedMatrix: Matrix): PreviewItem.GeneratedItem {
        val regenerationResult = generateBitmapWithObdeNexUseCase(
            imageUri = item.imageUri,
            obdeNexToolBarItem = item.obdeNexToolBarItem,
            stickerSize = item.stickerSize,
            imageTransformMatrix = adjustedMatrix
        )

        if (regenerationResult.isFailure) {
            // exceptionOrNull is non-null here because isFailure was checked.
            return createFailedItem(
                item = item,
                processingError = ProcessingError.ImageProcessingError(regenerationResult.exceptionOrNull()!!)
            )
        }

        val bitmap = regenerationResult.getOrThrow().bitmap
        return saveBitmapToNewTempFile(item, adjustedMatrix, bitmap)
    }

    /**
     * Runs on the IO dispatcher. runCatching covers both file creation and writing, and a false
     * return from saveToFile is handled separately from an exception.
     */
    private suspend fun saveBitmapToNewTempFile(
        item: PreviewItem.SuccessItem,
        adjustedMatrix: Matrix,
        bitmap: Bitmap
    ): PreviewItem.GeneratedItem = withContext(SchedulerProvider.instance.io()) {
        val fileSaveResult = runCatching {
            val newFile = createTempFile()
            val success = bitmap.saveToFile(
                destination = newFile,
                format = Bitmap.CompressFormat.PNG,
                quality = 100,
            )
            success to newFile
        }

        if (fileSaveResult.isFailure) {
            createFailedItem(
                item = item,
                processingError = ProcessingError.SaveStickerError(fileSaveResult.exceptionOrNull()!!)
            )
        } else {
            val (success, newFile) = fileSaveResult.getOrThrow()
            if (success) {
                // The previous output file is deleted only after the new one is written, so a
                // failed write leaves the old sticker file in place.
                item.outputImageUri.path?.let { path -> File(path).deleteTempFile() }
                copyWithOutputUri(item, adjustedMatrix, Uri.fromFile(newFile))
            } else {
                // Removes the new file created for this attempt, so a failed write leaves no extra
                // file behind.
                newFile.deleteTempFile()
                createFailedItem(
                    item = item,
                    processingError = ProcessingError.SaveStickerError(Exception("Failed to save bitmap to file."))
                )
            }
        }
    }

    /**
     * Names the file after the current time in milliseconds inside the package temp directory. An
     * existing file with that name is reused rather than recreated.
     */
    private fun createTempFile(): File {
        val cacheDirectory = tempFileManager.obdeNexPackageTempDir
        val fileName = "obdenex_package-${System.currentTimeMillis()}.png"
        return File(cacheDirectory, fileName).apply {
            if (!exists()) {
                createNewFile()
            }
        }
    }

    /**
     * Builds the placeholders shown before the first status arrives. Images and frames are paired
     * by index, so both lists must be the same size.
     */
    private fun createStickerItems(
        imageUris: List<Uri>,
        decoFrames: List<ObdeNex>,
        stickerSize: Size,
    ): List<PreviewItem> {
        // On a size mismatch no pairing is attempted. With 3 images and 2 frames, all 3 images
        // become ValidationFailedItem with no frame, and updateStickerItem can never match them.
        if (imageUris.size != decoFrames.size) {
            val message = "Image URIs and DecoFrames size mismatch. " +
                "imageUris: ${imageUris.size}, " +
                "decoFrames: ${decoFrames.size}"
            Logger2.d(message)
            return imageUris.map { uri ->
                PreviewItem.ValidationFailedItem(
                    imageUri = uri,
                    stickerSize = stickerSize,
                    obdeNex = null,
                    error = PreviewItem.ItemError.NoError,
                )
            }
        }

        return imageUris.mapIndexed { index, imageUri ->
            val obdeNex = decoFrames[index]
            // First, show downloading status for all items
            PreviewItem.DownloadingItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex
            )
        }
    }

    /**
     * Maps a project-save error to the effect the UI shows. LimitExceeded only dismisses, and a
     * cancelled save is shown as an offline error.
     */
    private fun SaveObdeNexPackageUseCase.SaveError.toSaveResult(): Effect.ErrorEffect {
        return when (this) {
            SaveObdeNexPackageUseCase.SaveError.LimitExceeded -> Effect.ErrorEffect.DismissError
            SaveObdeNexPackageUseCase.SaveError.Canceled -> Effect.ErrorEffect.ShowOfflineError
            is SaveObdeNexPackageUseCase.SaveError.SaveStickerError -> {
                when {
                    // Out-of-space failures get the dedicated save error; any other cause goes to
                    // common error handling along with its throwable.
                    cause.isNoSpaceError() -> Effect.ErrorEffect.ShowSaveError
                    else -> Effect.ErrorEffect.HandleCommonError(cause)
                }
            }
        }
    }

    /**
     * Applies the same mapping for the legacy save path, which also has LoadBitmapError, handled
     * as a common error.
     */
    private fun SaveImageUriAsStickerImageUseCase.StickerError.toSaveResultFromGroup(): Effect.ErrorEffect {
        return when (this) {
            is SaveImageUriAsStickerImageUseCase.StickerError.Cancelled -> Effect.ErrorEffect.ShowOfflineError
            is SaveImageUriAsStickerImageUseCase.StickerError.LimitExceeded -> Effect.ErrorEffect.DismissError
            is SaveImageUriAsStickerImageUseCase.StickerError.SaveStickerError -> {
                when {
                    cause.isNoSpaceError() -> Effect.ErrorEffect.ShowSaveError
                    else -> Effect.ErrorEffect.HandleCommonError(cause)
                }
            }
            is SaveImageUriAsStickerImageUseCase.StickerError.LoadBitmapError -> Effect.ErrorEffect.HandleCommonError(cause)
        }
    }

    /**
     * Internal and declared as an extension inside the view model, so GenerateStickerCollector
     * calls it through viewModel.run. Each ItemStatus maps to exactly one PreviewItem.
     * ValidationFailed drops any frame and uses ItemError.NoError.
     */
    internal fun ItemStatus.toPreviewItem(): PreviewItem {
        return when (this) {
            is ItemStatus.ValidationFailed -> PreviewItem.ValidationFailedItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = null,
                error = PreviewItem.ItemError.NoError,
            )
            is ItemStatus.DownloadingObdeNex -> PreviewItem.DownloadingItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex
            )
            is ItemStatus.ReadyToGenerate -> PreviewItem.ReadyToGenerateItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = obdeNexToolBarItem
            )
            is ItemStatus.Generating -> PreviewItem.InProgressItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = obdeNexToolBarItem
            )
            is ItemStatus.Success -> PreviewItem.SuccessItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = obdeNexToolBarItem,
                transformMatrix = transformMatrix,
                outputImageUri = outputImageUri,
                originalImageSize = originalImageSize
            )
            is ItemStatus.HasError -> PreviewItem.FailedItem(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = obdeNexToolBarItem,
                error = error
            )
        }
    }

    /**
     * Swaps in updatedItem for every item whose frame id matches, inside a compare-and-set loop.
     * If the collector or another caller changed the state between the read and the write,
     * compareAndSet fails and the mapping is redone on the fresh value. Items with a null frame
     * never match, and if two items shared a frame id, both would be replaced.
     */
    private fun updateStickerItem(targetObdeNexId: Long, updatedItem: PreviewItem.GeneratedItem) {
        while (true) {
            val current = mutableUiState.value
            val items = current.stickerItems.map { item ->
                if (item.obdeNex?.id == targetObdeNexId) updatedItem else item
            }
            if (mutableUiState.compareAndSet(current, current.copy(stickerItems = items.toPersistentList()))) {
                break
            }
        }
    }

    /**
     * Keeps the SuccessItem's source image, frame and toolbar item, so the failed entry still
     * occupies the same slot for updateStickerItem and regenerateErrorStickerItem.
     */
    private fun createFailedItem(item: PreviewItem.SuccessItem, processingError: ProcessingError): PreviewItem.FailedItem {
        return PreviewItem.FailedItem(
            imageUri = item.imageUri,
            stickerSize = item.stickerSize,
            obdeNex = item.obdeNex,
            obdeNexToolBarItem = item.obdeNexToolBarItem,
            error = processingError
        )
    }

    private fun copyWithOutputUri(item: PreviewItem.SuccessItem, adjustedMatrix: Matrix, newOutputUri: Uri): PreviewItem.SuccessItem {
        return item.copy(
            transformMatrix = adjustedMatrix,
            outputImageUri = newOutputUri,
        )
    }

    /**
     * Called at the start of each generation and after a successful save. Both of those calls
     * ignore the returned result.
     */
    suspend fun deleteObdeNexPackageTempFiles(): Result<Boolean> {
        return tempFileManager.deleteObdeNexPackageTempFolder()
    }

    /**
     * Deletes the temporary group, and announces the deletion on the event bus only if the
     * repository call did not throw. CancellationException is rethrown so coroutine cancellation
     * still propagates instead of becoming a Result failure.
     */
    private suspend fun deleteLanviLio(lanviLio: LanviLio): Result<Unit> {
        return try {
            groupRepository.deleteStickerGroupsAsync(longArrayOf(lanviLio.id))
            appEventBus.send(StickerEvent.LanviLioDeleted(lanviLio))
            Result.success(Unit)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    /**
     * The derived values are initialized vals, computed once per instance. Every state change
     * creates a new UiState through copy or the constructor, so they stay in step with
     * stickerItems.
     */
    data class UiState(val stickerItems: List<PreviewItem> = emptyList()) {
        val successItems: List<PreviewItem.SuccessItem> =
            stickerItems.filterIsInstance<PreviewItem.SuccessItem>()

        /**
         * True for an empty list. RegeneratingFailedItem counts as generated, so saving checks
         * isRegenerating separately.
         */
        val isAllGenerated: Boolean = stickerItems.all { item -> item is PreviewItem.GeneratedItem }

        val isRegenerating: Boolean = stickerItems.any { item -> item is PreviewItem.RegeneratingFailedItem }

        /**
         * Reads hasSuccessItems, whose getter uses successItems. This works only because
         * successItems is declared and initialized above this line.
         */
        val canSave: Boolean = hasSuccessItems && !isRegenerating

        val hasSuccessItems: Boolean
            get() = successItems.isNotEmpty()

        /**
         * Has one entry per item in list order, including failed and validation-failed items.
         */
        val imageUris: List<Uri>
            get() = stickerItems.map { it.imageUri }

        override fun toString(): String = "ObdeNexPackageUiState(stickerItems=$stickerItems)"
    }

    /**
     * Represents the state of each sticker slot. DownloadingItem, ReadyToGenerateItem and
     * InProgressItem come from in-flight statuses, and ValidationFailedItem marks unpaired images.
     * This view model never puts StickerAdjustmentPreview into stickerItems.
     */
    sealed class PreviewItem {
        abstract val obdeNex: ObdeNex?
        abstract val imageUri: Uri

        data class DownloadingItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
        ) : PreviewItem() {
            override fun toString(): String =
                "DownloadingObdeNex(imageUri=$imageUri, stickerSize=$stickerSize, obdeNex=$obdeNex)"
        }

        /**
         * Is a GeneratedItem, so a failed slot still counts toward isAllGenerated and does not
         * block saving the others.
         */
        data class FailedItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem?,
            val error: ProcessingError,
        ) : GeneratedItem() {
            override fun toString(): String =
                "Failed(imageUri=$imageUri, stickerSize=$stickerSize, obdeNex=$obdeNex, " +
                    "obdeNexToolBarItem=$obdeNexToolBarItem, error=$error)"
        }

        data class InProgressItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
        ) : PreviewItem() {
            override fun toString(): String =
                "InProgress(imageUri=$imageUri, stickerSize=$stickerSize, obdeNex=$obdeNex, " +
                    "obdeNexToolBarItem=$obdeNexToolBarItem)"
        }

        // Items whose generation has finished, successfully or not
        sealed class GeneratedItem : PreviewItem() {
            /**
             * A generated item always has a deco frame, which obdeNexId and updateStickerItem
             * rely on.
             */
            abstract override val obdeNex: ObdeNex

            val obdeNexId: Long
                get() = obdeNex.id
        }

        data class ReadyToGenerateItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
        ) : PreviewItem() {
            override fun toString(): String =
                "ReadyToGenerate(imageUri=$imageUri, stickerSize=$stickerSize, obdeNex=$obdeNex, " +
                    "obdeNexToolBarItem=$obdeNexToolBarItem)"
        }

        /**
         * Acts as a placeholder while regenerateErrorStickerItem runs. Being a GeneratedItem, it
         * keeps isAllGenerated true, while isRegenerating blocks canSave.
         */
        data class RegeneratingFailedItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
            val previousError: ProcessingError,
        ) : GeneratedItem()

        /**
         * Carries the matrix and original image size that the adjustment screen edits.
         * prepareReplacementStickerItem returns a copy of it, and editStickerItem reads it back.
         */
        data class StickerAdjustmentPreview(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
            val transformMatrix: Matrix,
            val originalImageSize: Size,
        ) : PreviewItem()

        /**
         * The only kind of item saveObdeNexPackage saves. outputImageUri points to the rendered
         * file, which saveBitmapToNewTempFile replaces after each edit.
         */
        data class SuccessItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
            val transformMatrix: Matrix,
            val outputImageUri: Uri,
            val originalImageSize: Size,
        ) : GeneratedItem() {
            override fun toString(): String =
                "Success(imageUri=$imageUri, stickerSize=$stickerSize, obdeNex=$obdeNex, " +
                    "obdeNexToolBarItem=$obdeNexToolBarItem, transformMatrix=$transformMatrix, " +
                    "outputImageUri=$outputImageUri, originalImageSize=$originalImageSize)"
        }

        /**
         * NoError is the only case, and every ValidationFailedItem uses it.
         */
        sealed class ItemError {
            object NoError : ItemError()
        }

        /**
         * obdeNex is null when no frame could be paired with the image. Such items are never
         * matched by updateStickerItem.
         */
        data class ValidationFailedItem(
            override val imageUri: Uri,
            val stickerSize: Size,
            override val obdeNex: ObdeNex? = null,
            val error: ItemError,
        ) : PreviewItem() {
            override fun toString(): String =
                "ValidationFailed(imageUri=$imageUri, stickerSize=$stickerSize, obdeNex=$obdeNex, error=$error)"
        }
    }

    /**
     * One-off events sent through uiEffectChannel. ErrorEffect cases come from the save error
     * mappings and from failed replacements or edits, and MoveToStickerList is sent only after a
     * successful save.
     */
    sealed class Effect {
        sealed class ErrorEffect : Effect() {
            data class HandleCommonError(val throwable: Throwable) : ErrorEffect()

            object DismissError : ErrorEffect()

            object ShowOfflineError : ErrorEffect()

            object ShowSaveError : ErrorEffect()

            object ShowGenerateError : ErrorEffect()
        }

        data class MoveToStickerList(val lanviLio: LanviLio) : Effect()
    }
}
