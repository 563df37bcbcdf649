package app.sticker.usecase

import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.util.Size
import app.campaign.StickerImageRepository
import app.extension.BitmapScaleType
import app.extension.scaleBitmap
import app.imageutil.computeThumbnailSize
import logging.Logger2
import app.network.ApiException
import app.sticker.tempfile.StickerMakerStore
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.network.request.ExternalImageBody
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import java.io.IOException
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Use case for downloading external sticker images, saving them locally, and converting them to
 * `StickerImage` objects
 *
 * The process involves:
 * 1. Downloading images from specified Uris via an external service
 * 2. Saving downloaded images to local storage
 * 3. Converting saved images to `StickerImage` objects using `CreateStaticStickersFromStickerPathUseCase`
 *
 * Provides loading progress feedback via a Flow of `Status`
 *
 * @param imageRepository Repository for managing sticker images
 * @param stampFileManager Handles saving and managing sticker image files
 * @param suspendableCaldaNorService Service for downloading external images
 * @param createStaticStickersFromStickerPathUseCase Converts local image paths to `StickerImage`
 * objects
 * @param ioDispatcher Coroutine dispatcher for I/O operations
 * @param realmDispatcher Coroutine dispatcher for Realm database operations
 */
class DownloadExternalImageUseCase(
    private val imageRepository: StickerImageRepository,
    private val stampFileManager: StickerMakerStore,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val createStaticStickersFromStickerPathUseCase: CreateStaticStickersFromStickerPathUseCase,
    private val ioDispatcher: CoroutineDispatcher,
    private val realmDispatcher: CoroutineDispatcher,
) {
    /**
     * This per-group cap is compared with the group's existing image count plus items InProgress
     * or Downloaded in this run.
     */
    private val maxDownloadedItemCount = 40
    /**
     * This overall cap is compared with the count of all stored sticker images.
     */
    private val maxTotalItemCount = 4000
    private val parallelJobCount = 4

    private sealed interface DownloadResult {
        object Skipped : DownloadResult
        data class Success(val stickerImageFilePath: String) : DownloadResult
    }

    sealed interface DownloadError {
        object UnknownError : DownloadError
        object LimitExceededError : DownloadError
        object TimeoutError : DownloadError
        object CancelledError : DownloadError
    }

    sealed interface ItemStatus {
        data class NotStarted(val imageUri: Uri) : ItemStatus
        object InProgress : ItemStatus
        data class Downloaded(val stickerPath: String) : ItemStatus
        data class Success(val stickerImage: StickerImage) : ItemStatus
        data class HasError(val error: DownloadError) : ItemStatus
    }

    data class Status(
        val status: PersistentList<ItemStatus>,
    ) {
        fun getStickerImages(): PersistentList<StickerImage> {
            return status
                .filterIsInstance<ItemStatus.Success>()
                .map { it.stickerImage }
                .toPersistentList()
        }

        fun hasLimitExceededError(): Boolean {
            return status.any {
                it is ItemStatus.HasError && it.error is DownloadError.LimitExceededError
            }
        }

        fun hasTimeoutError(): Boolean {
            return status.any { it is ItemStatus.HasError && it.error is DownloadError.TimeoutError }
        }

        /**
         * UnknownError comes from skipped downloads and CancelledError from failed sticker
         * creation. Limit and timeout errors are excluded.
         */
        fun hasRecoverableError(): Boolean {
            return status.any {
                it is ItemStatus.HasError &&
                    (it.error is DownloadError.UnknownError || it.error is DownloadError.CancelledError)
            }
        }

        /**
         * Only Downloaded items count, not Success, so the ratio drops after conversion. Example:
         * 3 Downloaded of 4 gives 0.75. An empty list gives 0f / 0f, which is NaN.
         */
        fun getSuccessRatio(): Float {
            val totalDownloaded = status.count { it is ItemStatus.Downloaded }
            return totalDownloaded.toFloat() / status.size.toFloat()
        }

        /**
         * An empty status list counts as finished. Items still Downloaded do not count as
         * finished.
         */
        fun isFinished(): Boolean {
            return status.all { it is ItemStatus.Success || it is ItemStatus.HasError }
        }

        fun hasInProgressItems(): Boolean {
            return status.any { it is ItemStatus.InProgress }
        }
    }

    /**
     * Downloads an image from a URI and saves it locally
     *
     * Workflow:
     * 1. Fetches image data from the provided URI using an external service
     * 2. Decodes the fetched data into a Bitmap
     * 3. Scales the Bitmap to match the sticker size
     * 4. Saves the Bitmap as a file in the sticker directory
     * 5. Returns a DownloadResult indicating success or failure reason
     *
     * @param imageUri The URI of the image to download
     * @param referrer The referrer URL for the download request
     * @param stickerSize The desired size of the sticker image
     * @param lanviLioId The ID of the sticker group to associate with the saved image
     * @param stickerFileNamePostfix The postfix to append to the sticker image filename
     * @return A [DownloadResult] indicating the download status
     * @throws Exception if an error other than an API or I/O error occurs
     */
    private suspend fun downloadImage(
        imageUri: Uri,
        referrer: String,
        stickerSize: Size,
        lanviLioId: Long,
        stickerFileNamePostfix: String,
    ): DownloadResult {
        try {
            val responseBody =
                suspendableCaldaNorService.getExternalImage(
                    ExternalImageBody(
                        imageUri.toString(),
                        referrer,
                    )
                )
            // An undecodable response yields a null bitmap and the item is skipped rather than
            // failing the whole run.
            val bitmap =
                responseBody.byteStream().use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                } ?: return DownloadResult.Skipped

            val scaledBitmap =
                bitmap.scaleBitmap(
                    targetSize = stickerSize,
                    bitmapScaleType = BitmapScaleType.FitCenter,
                    filter = true,
                )

            // Every worker sets the same group id, so interleaved calls from parallel workers
            // cannot send a save to another group.
            stampFileManager.setGroupId(lanviLioId)
            val stickerImageFilePath: String =
                stampFileManager.saveStamp(scaledBitmap, postfix = stickerFileNamePostfix)

            Logger2.d("Successfully downloaded and saved image from URI")

            return DownloadResult.Success(stickerImageFilePath)
        } catch (e: Exception) {
            Logger2.e(e, "Failed to download and save image from URI")
            // Only API and I/O failures are absorbed as Skipped. Anything else, including
            // cancellation, propagates and triggers cleanup in the calling worker.
            if (e is ApiException || e is IOException) {
                return DownloadResult.Skipped
            } else {
                throw e
            }
        }
    }

    private suspend fun downloadImagesInParallel(
        statuses: MutableList<ItemStatus>,
        referrer: String,
        stickerSize: Size,
        lanviLioId: Long,
        onProgress: suspend () -> Unit,
    ) = coroutineScope {
        // Both counts are read once before the workers start and are not refreshed while they run.
        val totalDownloadedImageCount =
            withContext(realmDispatcher) { imageRepository.countStickerImages() }

        val groupDownloadedImageCount =
            withContext(realmDispatcher) {
                imageRepository.countStickerImagesInGroup(lanviLioId)
            }

        val mutex = Mutex()
        // Must be called only while holding mutex. Items already InProgress count against both
        // limits along with Downloaded ones, so parallel workers cannot overshoot. Example: a
        // group already holds 38 images and two items are InProgress, so 38 + 2 >= 40 and no
        // further item is handed out.
        suspend fun nextDownloadItem(): Pair<Int, Uri>? {
            val currentDownloadedCount =
                statuses.count { it is ItemStatus.InProgress || it is ItemStatus.Downloaded }
            if (currentDownloadedCount + totalDownloadedImageCount >= maxTotalItemCount) {
                return null
            }
            if (currentDownloadedCount + groupDownloadedImageCount >= maxDownloadedItemCount) {
                return null
            }
            val itemIndex = statuses.indexOfFirst { it is ItemStatus.NotStarted }
            if (itemIndex < 0) {
                return null
            }
            val item = statuses[itemIndex] as ItemStatus.NotStarted
            // Marking the item InProgress before the lock is released keeps two workers from
            // claiming the same index.
            statuses[itemIndex] = ItemStatus.InProgress
            return Pair(itemIndex, item.imageUri)
        }

        val downloadJobs =
            List(parallelJobCount) { index ->
                launch {
                    // Only the files this worker saved are tracked, so each worker deletes only
                    // its own output.
                    val downloadedImages = mutableListOf<String>()
                    try {
                        while (true) {
                            ensureActive()
                            val (targetIndex, imageUri) =
                                mutex.withLock {
                                    val nextDownloadItem = nextDownloadItem()
                                    onProgress()
                                    nextDownloadItem
                                } ?: return@launch
                            Logger2.d("Job_$index : Downloading item at index $targetIndex")
                            val downloadResult =
                                downloadImage(
                                    imageUri = imageUri,
                                    referrer = referrer,
                                    stickerSize = stickerSize,
                                    lanviLioId = lanviLioId,
                                    stickerFileNamePostfix = targetIndex.toString(),
                                )
                            if (downloadResult is DownloadResult.Success) {
                                downloadedImages.add(downloadResult.stickerImageFilePath)
                            }
                            mutex.withLock {
                                Logger2.d(
                                    "Job_$index : Download result for item at index $targetIndex , result: $downloadResult"
                                )
                                statuses[targetIndex] =
                                    if (downloadResult is DownloadResult.Success) {
                                        ItemStatus.Downloaded(
                                            stickerPath = downloadResult.stickerImageFilePath
                                        )
                                    } else {
                                        ItemStatus.HasError(DownloadError.UnknownError)
                                    }
                                onProgress()
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.e(e, "Job_$index : Exception occurred during image download")

                        // Cleanup runs under NonCancellable because this coroutine may itself be
                        // cancelled, which would otherwise stop deletePath from running.
                        // Cancelling the scope stops the sibling workers, which then reach this
                        // same cleanup for their own files.
                        withContext(NonCancellable) {
                            this@coroutineScope.cancel()
                            downloadedImages.forEach {
                                Logger2.d(
                                    "Job_$index : Cleaning up downloaded image file: $it"
                                )
                                stampFileManager.deletePath(it)
                            }
                        }

                        throw e
                    }
                }
            }

        // If a worker rethrew, coroutineScope waits for all children and then rethrows, so the
        // limit marking below is skipped.
        downloadJobs.joinAll()

        val totalDownloaded = statuses.count { it is ItemStatus.Downloaded }
        val totalNotStarted = statuses.count { it is ItemStatus.NotStarted }
        Logger2.d(
            "Total downloaded items: $totalDownloaded, Unprocessed items: $totalNotStarted"
        )

        // Items still NotStarted here were left only because a limit stopped the workers. The
        // overall cap is checked first and is reported as TimeoutError. Otherwise the per-group
        // cap is reported as LimitExceededError.
        if (totalNotStarted > 0 && (totalDownloadedImageCount + totalDownloaded) >= maxTotalItemCount) {
            for (i in statuses.indices) {
                if (statuses[i] is ItemStatus.NotStarted) {
                    statuses[i] = ItemStatus.HasError(DownloadError.TimeoutError)
                }
            }
        } else if (totalNotStarted > 0 && totalDownloaded + groupDownloadedImageCount >= maxDownloadedItemCount) {
            for (i in statuses.indices) {
                if (statuses[i] is ItemStatus.NotStarted) {
                    statuses[i] = ItemStatus.HasError(DownloadError.LimitExceededError)
                }
            }
        }
        // This final emission carries the limit errors set above.
        onProgress()
    }

    /**
     * Observes the download status of external images
     *
     * This function downloads images from the provided URIs and creates sticker images.
     * If the provided [lanviLio] is not of type [StickerType.STATIC], an
     * [IllegalArgumentException] will be thrown.
     *
     * @param lanviLio The sticker group to associate the downloaded images with
     * @param imageUriList The list of image URIs to download
     * @param referrer The referrer to use when downloading images
     * @param windowSize The size of the window used to determine the size of the downloaded images
     * @return A [Flow] of [Status] instances.
     * @throws IllegalArgumentException if [lanviLio] is not [StickerType.STATIC]
     */
    fun observeDownloadStatus(
        lanviLio: LanviLio,
        imageUriList: List<Uri>,
        referrer: String,
        windowSize: Point,
    ): Flow<Status> =
        // A channel flow, as the parallel download workers report their progress from their own
        // coroutines.
        channelFlow {
            // The check runs when the flow is collected, not when observeDownloadStatus is called,
            // so a non-STATIC group fails the collector.
            require(lanviLio.stickerType == StickerType.STATIC) {
                "LanviLio must be of type STATIC"
            }

            val statuses =
                imageUriList.map { ItemStatus.NotStarted(it) }.toMutableList<ItemStatus>()

            // Each update emits a persistent copy, so later changes to statuses do not alter
            // Status values already emitted.
            val sendProgressUpdate: suspend () -> Unit = {
                send(Status(status = statuses.toPersistentList()))
            }

            // The first emission lists every item as NotStarted before any network work begins.
            sendProgressUpdate()

            val stickerSize = computeThumbnailSize(windowSize)
            downloadImagesInParallel(
                statuses = statuses,
                referrer = referrer,
                stickerSize = stickerSize,
                lanviLioId = lanviLio.id,
                onProgress = sendProgressUpdate
            )
            statuses.forEachIndexed { index, itemStatus ->
                Logger2.d("Item $index status: $itemStatus")
            }

            val downloadedStickerImages =
                statuses.filterIsInstance<ItemStatus.Downloaded>().map { it.stickerPath }
            if (downloadedStickerImages.isNotEmpty()) {
                var hasUpdate = false
                when (
                    val creationResult =
                        createStaticStickersFromStickerPathUseCase(
                            lanviLio = lanviLio,
                            stickerImageFilePaths = downloadedStickerImages,
                        )
                ) {
                    is CreateStaticStickersFromStickerPathUseCase.CreationResult.Success -> {
                        // Downloaded items are matched to created images by path. An item with no
                        // matching imageUrl stays Downloaded.
                        statuses.forEachIndexed { index, itemStatus ->
                            if (itemStatus is ItemStatus.Downloaded) {
                                val stickerImage =
                                    creationResult.stickerImages.firstOrNull {
                                        it.imageUrl == itemStatus.stickerPath
                                    }
                                if (stickerImage != null) {
                                    statuses[index] =
                                        ItemStatus.Success(stickerImage = stickerImage)
                                    hasUpdate = true
                                }
                            }
                        }
                    }

                    is CreateStaticStickersFromStickerPathUseCase.CreationResult.Error -> {
                        // If creation fails, all downloaded files are deleted and the items are
                        // marked CancelledError, which hasRecoverableError treats as recoverable.
                        downloadedStickerImages.forEach {
                            Logger2.d("Cleaning up downloaded image file")
                            stampFileManager.deletePath(it)
                        }
                        statuses.forEachIndexed { index, itemStatus ->
                            if (itemStatus is ItemStatus.Downloaded) {
                                statuses[index] = ItemStatus.HasError(DownloadError.CancelledError)
                                hasUpdate = true
                            }
                        }
                    }
                }
                // A repeat emission happens only when at least one item changed state.
                if (hasUpdate) {
                    sendProgressUpdate()
                }
            }
        }.flowOn(ioDispatcher)
}
