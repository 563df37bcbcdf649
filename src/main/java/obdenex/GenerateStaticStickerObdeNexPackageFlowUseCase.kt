package obdenex

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import app.campaign.StickerImageRepository
import app.obdenex.overlay.toToolBarItem
import app.extension.writeToFile
import app.framecache.ObdeNexCache
import app.imageutil.isNoSpaceError
import app.sticker.tempfile.TempFileManager
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.StickerType
import obdenex.GenerateBitmapWithObdeNexUseCase.StickerBitmapResult
import dratador.ObdeNexStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import logging.CompositeLogger
import logging.LogTag
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Generates a static sticker deco frame package by performing multiple operations on a list of image URIs.
 *
 * This class encapsulates the business logic to run a decoration operation over a predefined number of items,
 * concurrently controlled and exposed as a Flow of processing statuses.
 */
class GenerateStaticStickerObdeNexPackageFlowUseCase(
    private val imageRepository: StickerImageRepository,
    private val generateBitmapWithObdeNexUseCase: GenerateBitmapWithObdeNexUseCase,
    private val tempFileManager: TempFileManager,
    private val obdeNexRepository: ObdeNexStore,
    private val obdeNexFileManager: ObdeNexCache,
    private val ioDispatcher: CoroutineDispatcher,
    private val realmDispatcher: CoroutineDispatcher,
) {
    /**
     * Inputs with more than 40 images fail validation as TooManyImages.
     */
    private val maxImageCount = 40
    /**
     * Limit on static stickers, counting the stored ones plus startIndex plus the ones generated
     * now.
     */
    private val maxStickerCount = 4000
    /**
     * Number of items that may download, generate and save at the same time.
     */
    private val concurrencyLimit = 4

    /**
     * The items list holds one entry per input index, in input order.
     */
    data class Status(val items: ImmutableList<ItemStatus>)

    sealed interface ItemStatus {
        data class DownloadingObdeNex(
            val imageUri: Uri,
            val stickerSize: Size,
            val obdeNex: ObdeNex,
        ) : ItemStatus
        data class ReadyToGenerate(
            val imageUri: Uri,
            val stickerSize: Size,
            val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
        ) : ItemStatus
        data class Generating(
            val imageUri: Uri,
            val stickerSize: Size,
            val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
        ) : ItemStatus
        data class ValidationFailed(
            val imageUri: Uri,
            val stickerSize: Size,
            val error: ProcessingError,
        ) : ItemStatus
        data class HasError(
            val imageUri: Uri,
            val stickerSize: Size,
            val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem?,
            val error: ProcessingError,
        ) : ItemStatus
        data class Success(
            val imageUri: Uri,
            val stickerSize: Size,
            val obdeNex: ObdeNex,
            val obdeNexToolBarItem: ObdeNexToolBarItem,
            val transformMatrix: Matrix,
            val outputImageUri: Uri,
            val originalImageSize: Size,
        ) : ItemStatus
    }

    sealed interface ProcessingError {
        object NoError : ProcessingError
        data class ImageProcessingError(val exception: Throwable) : ProcessingError
        sealed interface DownloadFailure : ProcessingError {
            object NoDownloadError : DownloadFailure
            data class DownloadError(val exception: Throwable) : DownloadFailure
        }

        data class SaveStickerError(val exception: Throwable) : ProcessingError
        data class UnexpectedError(val exception: Throwable) : ProcessingError
        object TooManyImages : ProcessingError
        object SizeMismatch : ProcessingError
    }

    private fun validateInputs(
        imageUris: List<Uri>,
        decoFrames: List<ObdeNex>,
    ): ProcessingError? {
        // Size mismatch is checked first, so lists that differ in length report SizeMismatch even
        // when they are also too long. Two empty lists pass both checks.
        return when {
            imageUris.size != decoFrames.size -> ProcessingError.SizeMismatch
            imageUris.size > maxImageCount -> ProcessingError.TooManyImages
            else -> null
        }
    }

    private fun buildValidationFailedStatus(
        imageUris: List<Uri>,
        stickerSize: Size,
        error: ProcessingError,
    ): Status {
        // One ValidationFailed entry is built per image URI. On SizeMismatch any extra DecoFrames
        // have no entry.
        val errorItems = imageUris.map { imageUri ->
            ItemStatus.ValidationFailed(
                imageUri = imageUri,
                stickerSize = stickerSize,
                error = error,
            )
        }
        return Status(errorItems.toImmutableList())
    }

    /**
     * Handles error scenarios from the index once the maximum sticker count limit is exceeded.
     * Statuses of items before the error point are preserved to retain their state.
     */
    private fun applyErrorFromIndex(
        itemStatuses: MutableList<ItemStatus>,
        error: ProcessingError,
        startIndex: Int = 0,
    ) {
        for (index in startIndex until itemStatuses.size) {
            when (val status = itemStatuses[index]) {
                is ItemStatus.ValidationFailed,
                is ItemStatus.Success,
                is ItemStatus.HasError,
                -> {
                }

                is ItemStatus.DownloadingObdeNex -> {
                    itemStatuses[index] =
                        ItemStatus.HasError(
                            imageUri = status.imageUri,
                            stickerSize = status.stickerSize,
                            obdeNex = status.obdeNex,
                            obdeNexToolBarItem = null,
                            error = error,
                        )
                }

                is ItemStatus.ReadyToGenerate -> {
                    itemStatuses[index] =
                        ItemStatus.HasError(
                            imageUri = status.imageUri,
                            stickerSize = status.stickerSize,
                            obdeNex = status.obdeNex,
                            obdeNexToolBarItem = status.obdeNexToolBarItem,
                            error = error,
                        )
                }

                is ItemStatus.Generating -> {
                    itemStatuses[index] =
                        ItemStatus.HasError(
                            imageUri = status.imageUri,
                            stickerSize = status.stickerSize,
                            obdeNex = status.obdeNex,
                            obdeNexToolBarItem = status.obdeNexToolBarItem,
                            error = error,
                        )
                }
            }
        }
    }

    // Saves the ObdeNex unless it is already recorded as downloaded and all of its
    // files are still present in the file cache.
    private suspend fun downloadObdeNex(
        obdeNex: ObdeNex,
        downloadedObdeNexIds: MutableSet<Long>,
    ): Result<ObdeNexToolBarItem> {
        return try {
            val alreadyHandled = downloadedObdeNexIds.contains(obdeNex.id)
            // hasAllFiles is only consulted for ids already recorded. An unrecorded frame is
            // always saved, and a recorded one is saved again if any of its files are gone from
            // the cache.
            val needsFullSave = !alreadyHandled || !obdeNexFileManager.hasAllFiles(obdeNex.id)
            if (needsFullSave) {
                obdeNexRepository.saveObdeNex(obdeNex)
            }
            // This is reached only when the save succeeded or was skipped. A failed save leaves
            // the id unrecorded, so a later item using the same frame tries again.
            downloadedObdeNexIds.add(obdeNex.id)
            Result.success(obdeNex.toToolBarItem(obdeNexFileManager))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun processSingleImage(
        imageUri: Uri,
        obdeNexToolBarItem: ObdeNexToolBarItem,
        stickerSize: Size,
    ): Result<GenerateBitmapWithObdeNexUseCase.StickerBitmapResult> {
        return generateBitmapWithObdeNexUseCase(
            imageUri,
            obdeNexToolBarItem,
            stickerSize,
            null,
        )
    }

    private sealed interface GenerationResult {
        data class Success(val outputImageUri: Uri) : GenerationResult
        data class Failure(val error: ProcessingError.SaveStickerError) : GenerationResult
    }

    private suspend fun saveBitmapAsTempFile(
        index: Int,
        bitmap: Bitmap,
    ): GenerationResult =
        withContext(ioDispatcher) {
            try {
                // The file is created under the ObdeNex package temp directory and written as
                // PNG at quality 100. Any exception, including from creating the file, becomes
                // SaveStickerError.
                val file = createTempFile(index)
                bitmap.writeToFile(
                    file,
                    Bitmap.CompressFormat.PNG,
                    100,
                )
                val outputImageUri = Uri.fromFile(file)
                GenerationResult.Success(outputImageUri)
            } catch (e: Exception) {
                GenerationResult.Failure(ProcessingError.SaveStickerError(e))
            }
        }

    private fun createTempFile(index: Int): File {
        val outputDir = tempFileManager.obdeNexPackageTempDir
        // The index keeps names distinct when several items are written within the same
        // millisecond.
        val fileName = "obdenex_package-${System.currentTimeMillis()}-$index.png"

        val outputFile = File(outputDir, fileName)
        if (!outputFile.exists()) {
            outputFile.createNewFile()
        }
        return outputFile
    }

    private fun markDownloadError(
        result: Result<ObdeNexToolBarItem>,
        index: Int,
        imageUri: Uri,
        stickerSize: Size,
        obdeNex: ObdeNex,
        items: MutableList<ItemStatus>,
    ) {
        val exception = result.exceptionOrNull()
        val error =
            when {
                // A no-space failure is reported as NoDownloadError rather than DownloadError. A
                // null exception counts as not being a no-space error.
                exception?.isNoSpaceError() == true -> ProcessingError.DownloadFailure.NoDownloadError
                else -> ProcessingError.DownloadFailure.DownloadError(exception ?: Exception("Unknown download error"))
            }
        items[index] =
            ItemStatus.HasError(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = null,
                error = error,
            )
    }

    private fun markReadyAt(
        index: Int,
        imageUri: Uri,
        stickerSize: Size,
        obdeNex: ObdeNex,
        item: ObdeNexToolBarItem,
        items: MutableList<ItemStatus>,
    ) {
        items[index] =
            ItemStatus.ReadyToGenerate(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = item,
            )
    }

    private fun markGeneratingAt(
        index: Int,
        imageUri: Uri,
        stickerSize: Size,
        obdeNex: ObdeNex,
        item: ObdeNexToolBarItem,
        items: MutableList<ItemStatus>,
    ) {
        items[index] =
            ItemStatus.Generating(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = item,
            )
    }

    private fun markSaveResult(
        index: Int,
        result: GenerationResult,
        imageUri: Uri,
        stickerSize: Size,
        obdeNex: ObdeNex,
        item: ObdeNexToolBarItem,
        stickerData: StickerBitmapResult,
        items: MutableList<ItemStatus>,
    ) {
        val statusItem =
            when (result) {
                is GenerationResult.Success -> {
                    ItemStatus.Success(
                        imageUri = imageUri,
                        stickerSize = stickerSize,
                        obdeNex = obdeNex,
                        obdeNexToolBarItem = item,
                        transformMatrix = stickerData.transformMatrix,
                        outputImageUri = result.outputImageUri,
                        originalImageSize = stickerData.originalImageSize,
                    )
                }
                is GenerationResult.Failure -> {
                    val error =
                        when {
                            // A full disk while writing the PNG is reported with the same
                            // NoDownloadError as a full disk during download, so both steps show
                            // the same error for that cause.
                            result.error.exception.isNoSpaceError() ->
                                ProcessingError.DownloadFailure.NoDownloadError
                            else -> ProcessingError.SaveStickerError(result.error.exception)
                        }
                    ItemStatus.HasError(
                        imageUri = imageUri,
                        stickerSize = stickerSize,
                        obdeNex = obdeNex,
                        obdeNexToolBarItem = item,
                        error = error,
                    )
                }
            }
        items[index] = statusItem
    }

    private fun markGenerationError(
        index: Int,
        result: Result<*>,
        imageUri: Uri,
        stickerSize: Size,
        obdeNex: ObdeNex,
        item: ObdeNexToolBarItem,
        items: MutableList<ItemStatus>,
    ) {
        items[index] =
            ItemStatus.HasError(
                imageUri = imageUri,
                stickerSize = stickerSize,
                obdeNex = obdeNex,
                obdeNexToolBarItem = item,
                error = ProcessingError.ImageProcessingError(result.exceptionOrNull() ?: Exception("Unknown error")),
            )
    }

    private fun markUnexpectedError(
        index: Int,
        imageUris: List<Uri>,
        decoFrames: List<ObdeNex>,
        e: Exception,
        stickerSize: Size,
        items: MutableList<ItemStatus>,
    ) {
        items[index] =
            ItemStatus.HasError(
                imageUri = imageUris[index],
                stickerSize = stickerSize,
                obdeNex = decoFrames[index],
                obdeNexToolBarItem = null,
                error = ProcessingError.UnexpectedError(e),
            )
    }

    // Per-item step: downloads the ObdeNex, generates the bitmap and saves it,
    // stopping at the first step that fails.
    private suspend fun processItem(
        index: Int,
        imageUri: Uri,
        obdeNex: ObdeNex,
        stickerSize: Size,
        downloadedObdeNexIds: MutableSet<Long>,
        updateStatusWithLock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit,
    ) {
        // Each item moves through DownloadingObdeNex, ReadyToGenerate, Generating and then
        // Success or HasError. A null result means that step has already recorded HasError.
        val obdeNexToolBarItem =
            downloadAndUpdateStatus(
                index,
                imageUri,
                obdeNex,
                stickerSize,
                downloadedObdeNexIds,
                updateStatusWithLock,
            ) ?: return

        val stickerData =
            generateBitmapAndUpdateStatus(
                index = index,
                imageUri = imageUri,
                obdeNex = obdeNex,
                obdeNexToolBarItem = obdeNexToolBarItem,
                stickerSize = stickerSize,
                updateStatusWithLock = updateStatusWithLock,
            ) ?: return

        saveBitmapAndUpdateStatus(
            index,
            imageUri,
            obdeNex,
            obdeNexToolBarItem,
            stickerData,
            stickerSize,
            updateStatusWithLock,
        )
    }

    // Wraps processItem so that a single item's unexpected exception is logged and
    // recorded as that item's error status instead of propagating.
    private suspend fun processItemOrError(
        index: Int,
        imageUris: List<Uri>,
        decoFrames: List<ObdeNex>,
        stickerSize: Size,
        downloadedObdeNexIds: MutableSet<Long>,
        updateStatusWithLock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit,
    ) {
        try {
            processItem(
                index,
                imageUris[index],
                decoFrames[index],
                stickerSize,
                downloadedObdeNexIds,
                updateStatusWithLock,
            )
        } catch (e: CancellationException) {
            // Preserve structured concurrency: a real cancellation must still propagate
            // so work stops promptly.
            throw e
        } catch (e: Exception) {
            // The item's own imageUri is logged, so one failing item among many can be found.
            CompositeLogger.error(
                e,
                LogTag.DECO_FRAME_PACKAGE_ERROR,
                "Unexpected error processing item at index $index with imageUri ${imageUris[index]}",
            )
            updateStatusWithLock { markUnexpectedError(index, imageUris, decoFrames, e, stickerSize, this) }
        }
    }

    private suspend fun downloadAndUpdateStatus(
        index: Int,
        imageUri: Uri,
        obdeNex: ObdeNex,
        stickerSize: Size,
        downloadedObdeNexIds: MutableSet<Long>,
        updateStatusWithLock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit,
    ): ObdeNexToolBarItem? {
        // Download the ObdeNex and convert it to a tool bar item
        val obdeNexToolBarItemResult = downloadObdeNex(obdeNex, downloadedObdeNexIds)

        // Inside this branch getOrThrow cannot throw, because the result was checked for success.
        return if (obdeNexToolBarItemResult.isSuccess) {
            val obdeNexToolBarItem = obdeNexToolBarItemResult.getOrThrow()

            // Mark as ready to generate
            updateStatusWithLock {
                markReadyAt(index, imageUri, stickerSize, obdeNex, obdeNexToolBarItem, this)
            }
            obdeNexToolBarItem
        } else {
            updateStatusWithLock {
                markDownloadError(
                    obdeNexToolBarItemResult,
                    index,
                    imageUri,
                    stickerSize,
                    obdeNex,
                    this,
                )
            }
            null
        }
    }

    private suspend fun generateBitmapAndUpdateStatus(
        index: Int,
        imageUri: Uri,
        obdeNex: ObdeNex,
        obdeNexToolBarItem: ObdeNexToolBarItem,
        stickerSize: Size,
        updateStatusWithLock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit,
    ): StickerBitmapResult? {
        // Mark as generating
        updateStatusWithLock {
            // The item is marked Generating before the bitmap work starts, so collectors see it as
            // in progress for the whole generation.
            markGeneratingAt(index, imageUri, stickerSize, obdeNex, obdeNexToolBarItem, this)
        }
        // Generate bitmap
        val generationResult = processSingleImage(imageUri, obdeNexToolBarItem, stickerSize)

        return if (generationResult.isSuccess) {
            generationResult.getOrThrow()
        } else {
            updateStatusWithLock {
                markGenerationError(
                    index,
                    generationResult,
                    imageUri,
                    stickerSize,
                    obdeNex,
                    obdeNexToolBarItem,
                    this,
                )
            }
            null
        }
    }

    private suspend fun saveBitmapAndUpdateStatus(
        index: Int,
        imageUri: Uri,
        obdeNex: ObdeNex,
        obdeNexToolBarItem: ObdeNexToolBarItem,
        stickerData: StickerBitmapResult,
        stickerSize: Size,
        updateStatusWithLock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit,
    ) {
        val result = saveBitmapAsTempFile(index, stickerData.bitmap)
        updateStatusWithLock {
            markSaveResult(
                index,
                result,
                imageUri,
                stickerSize,
                obdeNex,
                obdeNexToolBarItem,
                stickerData,
                this,
            )
        }
    }

    /**
     * Launches one coroutine per item to process the decoFrames based on image URI, deco frames, canvas size, applied frame IDs, and the coroutine collection block.
     *
     * @param scope The coroutine scope to launch jobs.
     * @param totalCount The total number of items to process.
     * @param mutex The semaphore limiting how many items are processed at once.
     * @param uris The list of image URIs.
     * @param decoFrames The list of deco frames.
     * @param canvasSize The size of the canvas where the decoFrames is applied.
     * @param appliedFrameIds A ConcurrentHashMap.KeySetView<Long, Boolean> for applied frame IDs.
     * @param collectBlock The block that receives a function to update the item statuses.
     */
    suspend fun obdeNexLaunchLoop(
        scope: CoroutineScope,
        totalCount: Int,
        mutex: Semaphore,
        uris: List<Uri>,
        decoFrames: List<ObdeNex>,
        canvasSize: Size,
        appliedFrameIds: ConcurrentHashMap.KeySetView<Long, Boolean>,
        collectBlock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit
    ) {
        // Returns as soon as all jobs are launched, without waiting for them. A zero or negative
        // totalCount launches nothing.
        repeat(totalCount) { index ->
            scope.launch {
                // Each index gets its own coroutine.
                obdeNexJob(
                    mutex = mutex,
                    index = index,
                    uris = uris,
                    decoFrames = decoFrames,
                    canvasSize = canvasSize,
                    appliedFrameIds = appliedFrameIds,
                    collectBlock = collectBlock
                )
            }
        }
    }

    private suspend fun obdeNexJob(
        mutex: Semaphore,
        index: Int,
        uris: List<Uri>,
        decoFrames: List<ObdeNex>,
        canvasSize: Size,
        appliedFrameIds: ConcurrentHashMap.KeySetView<Long, Boolean>,
        collectBlock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit
    ) {
        // Every job is launched at once but waits here for a permit, so the semaphore's permit
        // count caps how many items run together; the permit is returned even if processing throws
        // or is cancelled.
        mutex.withPermit {
            processItemOrError(
                index = index,
                imageUris = uris,
                decoFrames = decoFrames,
                stickerSize = canvasSize,
                downloadedObdeNexIds = appliedFrameIds,
                updateStatusWithLock = collectBlock
            )
        }
    }

    /**
     * Returns the total number of sticker images.
     */
    suspend fun totalStickerCountBlock(): Int {
        return imageRepository.countStickerImages()
    }

    /**
     * Updates the item statuses under the lock and sends the resulting status.
     */
    suspend fun updateStatusWithLockBlock(
        mutex: Mutex,
        collector: ProducerScope<Status>,
        items: List<ItemStatus>,
        updateStatus: (List<ItemStatus>) -> Unit
    ) {
        // Only the update and snapshot are guarded; sending happens after the lock is released.
        val status = mutex.withLock {
            // Updating and snapshotting under one lock keeps each sent Status in step with the
            // update that produced it.
            updateStatus(items)
            Status(items.toImmutableList())
        }
        // Sending outside the lock means a suspended send, for example on a full channel, never
        // keeps other jobs from updating their status.
        collector.send(status)
    }

    operator fun invoke(
        imageUris: List<Uri>,
        decoFrames: List<ObdeNex>,
        stickerSize: Size,
        startIndex: Int = 0,
    ): Flow<Status> =
        channelFlow {
            // Validation
            val validationError = validateInputs(imageUris, decoFrames)
            if (validationError != null) {
                // After validation fails, exactly one Status is emitted and the flow completes
                // without reading storage or downloading anything.
                send(buildValidationFailedStatus(imageUris, stickerSize, validationError))
                return@channelFlow
            }

            // Initialize items
            val items: MutableList<ItemStatus> = imageUris.zip(decoFrames).map { (imageUri, obdeNex) ->
                ItemStatus.DownloadingObdeNex(
                    imageUri = imageUri,
                    stickerSize = stickerSize,
                    obdeNex = obdeNex,
                )
            }.toMutableList()

            // Get total sticker count in storage on the realm dispatcher
            val totalStickerCount =
                withContext(realmDispatcher) {
                    // The stored sticker count is read on realmDispatcher, while the rest of the
                    // flow runs on ioDispatcher through flowOn.
                    totalStickerCountBlock()
                }

            // The first emission shows every item as DownloadingObdeNex before the limit is
            // checked.
            send(Status(items.toImmutableList()))

            // startIndex counts toward the limit alongside the stored sticker count. For
            // example, with 3990 stored and startIndex 5 the sum is 3995, which passes; at 3995
            // and 5 it reaches 4000 and nothing is generated.
            if (startIndex + totalStickerCount >= maxStickerCount) {
                // Error scenario 1: total image count exceeds maxStickerCount
                // mark all as failed
                applyErrorFromIndex(items, ProcessingError.NoError)
                send(Status(items.toImmutableList()))
                return@channelFlow
            }

            // ObdeNex tracking for avoiding duplicate downloads.
            // Seeded from the persisted list once, then kept thread-safe so parallel item
            // workers (processItemOrError) can mark downloads without a data race.
            val downloadedObdeNexIds: ConcurrentHashMap.KeySetView<Long, Boolean> = ConcurrentHashMap.newKeySet()
            // The set is seeded with ids already persisted, so frames saved earlier skip the full
            // save while their files are all still in the cache.
            downloadedObdeNexIds.addAll(
                obdeNexRepository.getDownloadedObdeNex(StickerType.STATIC).map { it.id },
            )

            // Status update mutex to serialize concurrent updates from parallel item workers
            val statusMutex = Mutex()
            // The mutation and the snapshot send happen under one lock, so each emitted Status
            // shows exactly one complete update and emissions keep their order. A send that
            // suspends keeps holding the lock, which pauses every other worker's status update
            // until the collector catches up.
            val updateStatusWithLock: suspend (MutableList<ItemStatus>.() -> Unit) -> Unit = { block ->
                statusMutex.withLock {
                    block(items)
                    send(Status(items.toImmutableList()))
                }
            }

            // With two empty lists this is 0, so no item coroutine is launched and only the
            // initial empty Status is emitted.
            val compressibleCount = imageUris.size
            // Limit number of stickers to generate if it exceeds the maxStickerCount
            val countToGenerate = minOf(compressibleCount, maxStickerCount - totalStickerCount - startIndex)

            // Process only items within the allowed generation count, at most
            // concurrencyLimit items at a time.
            val itemConcurrencyLimiter = Semaphore(concurrencyLimit)
            // A coroutine is launched for every index, but the semaphore lets only
            // concurrencyLimit of them run processItemOrError at the same time.
            coroutineScope {
                obdeNexLaunchLoop(
                    this,
                    countToGenerate,
                    itemConcurrencyLimiter,
                    imageUris,
                    decoFrames,
                    stickerSize,
                    downloadedObdeNexIds,
                    updateStatusWithLock,
                )
            }

            // Error scenario 2: total image count compressibleCount exceeds maxStickerCount
            // mark the error from the index that reached the limit
            if (countToGenerate < compressibleCount) {
                updateStatusWithLock {
                    applyErrorFromIndex(this, ProcessingError.NoError, startIndex = countToGenerate)
                }
            }
        }.flowOn(ioDispatcher)
}
