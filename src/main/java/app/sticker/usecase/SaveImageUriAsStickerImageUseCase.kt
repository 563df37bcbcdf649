/*
 * Turns a list of image URIs into static sticker images for one LanviLio, running on the I/O
 * dispatcher. createStickerImages first decodes every URI into a bitmap sized from the window
 * through loadBitmap, then hands each decoded bitmap, in input order, to
 * SaveBitmapAsStickerImageUseCase. The two passes share a counter and a cancel flag, which cap
 * saves at stickerLimit and stop further saves after a DefaultStickerException. Every URI ends as
 * either one saved image or one error, and both are collected into Result.
 */
package app.sticker.usecase

import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.util.Size
import app.imageutil.computeThumbnailSize
import app.sticker.decode.BitmapDecoder
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import logging.Logger2
import sticker.error.DefaultStickerException

class SaveImageUriAsStickerImageUseCase(
    private val ioDispatcher: CoroutineDispatcher,
    private val imageLoader: BitmapDecoder,
    private val saveBitmapAsStickerImageUseCase: SaveBitmapAsStickerImageUseCase,
) {
    /**
     * Per-URI outcome of the save pass; each input URI maps to exactly one of these.
     */
    private sealed interface SaveResult {
        class Saved(val image: StickerImage) : SaveResult
        class Failed(val error: StickerError) : SaveResult
    }

    /**
     * Upper bound on save attempts per call, counted through curStickerCount in the save pass.
     */
    private val stickerLimit = 40

    private sealed interface LoadResult {
        data class Success(val bitmap: Bitmap) : LoadResult
        data class LoadError(val error: StickerError) : LoadResult
    }

    /**
     * Reasons a URI produced no sticker; these are returned in Result.errors rather than thrown.
     */
    sealed interface StickerError {
        object LimitExceeded : StickerError
        object Cancelled : StickerError
        data class LoadBitmapError(val cause: Throwable) : StickerError
        data class SaveStickerError(val cause: Throwable) : StickerError
    }

    /**
     * stickerImages.size plus errors.size equals the number of input URIs, and each list keeps
     * input order.
     */
    data class Result(
        val stickerImages: List<StickerImage>,
        val errors: List<StickerError>
    )

    suspend fun createStickerImages(
        targetLanviLio: LanviLio,
        imageUris: List<Uri>,
        windowSize: Point,
        creationSource: StickerCreationSource? = null
    ): Result = withContext(ioDispatcher) {
        /**
         * Throws IllegalArgumentException before any decoding when the type is not STATIC.
         */
        require(targetLanviLio.stickerType == StickerType.STATIC) {
            "LanviLio must be of type STATIC"
        }
        val curStickerCount = AtomicInteger(0)
        val isCancelled = AtomicBoolean(false)
        Logger2.debug("imageUris: " + imageUris.size)
        val targetStickerThumbnailSize = computeThumbnailSize(windowSize)
        /**
         * This map is eager, so all URIs are decoded, and all their bitmaps held, before any save
         * starts; a decode failure is recorded for that URI only and the rest still load.
         */
        val bitmaps = imageUris.map { uri ->
            when {
                isCancelled.get() -> LoadResult.LoadError(StickerError.Cancelled)
                curStickerCount.get() > stickerLimit -> LoadResult.LoadError(StickerError.LimitExceeded)
                else -> try {
                    LoadResult.Success(loadBitmap(uri, targetStickerThumbnailSize))
                } catch (e: Exception) {
                    LoadResult.LoadError(StickerError.LoadBitmapError(e))
                }
            }
        }
        val results = bitmaps.map { loadResult ->
            when (loadResult) {
                is LoadResult.LoadError -> {
                    SaveResult.Failed(loadResult.error)
                }
                is LoadResult.Success -> {
                    when {
                        isCancelled.get() -> SaveResult.Failed(StickerError.Cancelled)
                        // incrementAndGet counts every attempt, including ones that later fail;
                        // with 45 decoded bitmaps, attempts 1 to 40 call the save use case and the
                        // remaining 5 become LimitExceeded.
                        curStickerCount.incrementAndGet() <= stickerLimit -> {
                            try {
                                SaveResult.Saved(saveBitmapAsStickerImageUseCase(
                                    targetLanviLio,
                                    loadResult.bitmap,
                                    creationSource
                                ))
                            } catch (e: Exception) {
                                // After this exception the remaining images are not saved.
                                if (e is DefaultStickerException) {
                                    // Setting the flag makes every later successful bitmap fail
                                    // with Cancelled at the check above, while images already
                                    // saved are kept in the result.
                                    isCancelled.set(true)
                                    SaveResult.Failed(StickerError.Cancelled)
                                } else if (e is CancellationException) {
                                    // catch (Exception) also catches coroutine cancellation, so
                                    // rethrowing lets the caller's cancellation propagate instead
                                    // of being recorded as a sticker error.
                                    throw e
                                } else {
                                    SaveResult.Failed(StickerError.SaveStickerError(e))
                                }
                            }
                        }
                        else -> {
                            SaveResult.Failed(StickerError.LimitExceeded)
                        }
                    }
                }
            }
        }
        /**
         * Splits the ordered results into the two lists of Result; Saved and Failed cover every
         * entry.
         */
        val newAddedImages = results.filterIsInstance<SaveResult.Saved>().map { it.image }
        val errors = results.filterIsInstance<SaveResult.Failed>().map { it.error }
        Logger2.debug("stickerImages: " + newAddedImages.size)
        errors.forEach {
            Logger2.error("error: $it")
        }
        Result(newAddedImages, errors)
    }

    private fun loadBitmap(
        imageUri: Uri,
        stickerSize: Size
    ): Bitmap {
        // Decodes at the thumbnail target size computed from the window, requesting software
        // allocation.
        return imageLoader.decodeBitmap2(
            imageUri,
            BitmapDecoder.Options(
                sizeOption = BitmapDecoder.SizeOption.Target(stickerSize),
                allocatorMode = BitmapDecoder.AllocatorMode.Software
            )
        )
    }
}
