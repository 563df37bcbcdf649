/*
 * Lets the user mark an object in a picked image by drawing strokes, shows a live preview of the
 * selection and saves the resulting mask. loadSourceImage decodes the image on ioDispatcher, hands
 * it to objectSegmenter and publishes it in uiState. addStroke and setPreviewViewInfo then lead to
 * runSegmentation, which asks the segmenter for a mask and composes a dimmed, outlined preview
 * from it. A selectionVersion counter is bumped on every reset, clear and new run, so a job only
 * publishes if nothing newer has started. The image URI and strokes live in SavedStateHandle, so a
 * recreated instance reloading the same URI keeps its strokes and replays them once both the image
 * and the preview info are known; onFinishSelection writes the mask to a temp file and emits
 * Effect.Complete.
 */
package app.flags

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.util.Size

import androidx.compose.ui.unit.Density
import androidx.core.graphics.createBitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.extension.BitmapScaleType
import app.extension.scaleBitmap
import logging.Logger2 as Logger
import app.segmentation.ObjectSegmenter
import app.sticker.decode.BitmapDecoder

import com.linecorp.caldanor.zenretia.segmentation.ObjectSelectionStroke

import zenretia.ZenreTiaTempFileManager

import kotlin.math.roundToInt
import kotlin.time.TimeSource

import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ObjectSelectionViewModel(
    private val ioDispatcher: CoroutineDispatcher,
    private val tempFileManager: ZenreTiaTempFileManager,
    private val objectSegmenter: ObjectSegmenter,
    private val savedStateHandle: SavedStateHandle,
    private val imageLoader: BitmapDecoder,
) : ViewModel() {
    private val uiStateFlow = MutableStateFlow(ObjectSelectionUiState())
    val uiState: StateFlow<ObjectSelectionUiState> = uiStateFlow.asStateFlow()

    /**
     * With no replay and no buffer, an emission made while nobody collects is dropped, and emit
     * suspends until every current collector has taken the value.
     */
    private val effectChannel = MutableSharedFlow<Effect>()
    val effect: SharedFlow<Effect> = effectChannel.asSharedFlow()

    /**
     * Restored so a recreated instance can tell whether a loadSourceImage call is for the same
     * image its persisted strokes belong to.
     */
    private var sourceImageUri: Uri? = savedStateHandle
        .get<String>(KEY_SOURCE_IMAGE_URI)
        ?.let(Uri::parse)
    /**
     * In-memory stroke list; addStroke mirrors it into saved state as an ArrayList, and clearing
     * removes that key.
     */
    private val strokes = savedStateHandle
        .get<ArrayList<ObjectSelectionStroke>>(KEY_DRAWING_STROKES)
        ?.toMutableList()
        ?: mutableListOf()
    /**
     * True when strokes were restored, so they are segmented once both the source bitmap and the
     * preview info exist.
     */
    private var needsSegmentation = strokes.isNotEmpty()
    private var previewViewInfo: PreviewViewInfo? = null
    /**
     * Last mask accepted from the segmenter; null means no selection, and onFinishSelection then
     * saves an all-white mask instead.
     */
    private var maskBitmap: Bitmap? = null
    /**
     * Generation counter: a job captures it at launch and applies its result only if it has not
     * changed since.
     */
    private var selectionVersion = 0L
    private var loadJob: Job? = null
    private var segmentJob: Job? = null
    private var saveJob: Job? = null

    /**
     * Draws the outline layers in opaque white.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        color = android.graphics.Color.WHITE
    }
    /**
     * DST_OUT erases the destination wherever the drawn bitmap is opaque, which punches the
     * selection out of an overlay.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    /**
     * Used only to draw the source into the preview; the local blurPaint inside
     * createPreviewBitmap shadows it there.
     */
    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * Cancels every job and bumps the version so late results are dropped, then either wipes the
     * strokes in memory and saved state or keeps them and marks them for replay.
     */
    private fun resetSelection(clearPersistedSelection: Boolean) {
        loadJob?.cancel()
        segmentJob?.cancel()
        saveJob?.cancel()
        selectionVersion += 1L
        if (clearPersistedSelection) {
            strokes.clear()
            clearStrokes()
            needsSegmentation = false
        } else {
            needsSegmentation = strokes.isNotEmpty()
        }
        maskBitmap = null
        // The segmenter is reset before a new image is given to it via setImage.
        objectSegmenter.reset()
        uiStateFlow.value = ObjectSelectionUiState(isLoading = true)
    }

    /**
     * The pending flag is cleared only when a run actually starts, so an early call with no bitmap
     * or preview info keeps the replay pending.
     */
    private fun segmentIfReady() {
        if (!needsSegmentation) return

        val sourceBitmap = uiStateFlow.value.sourceBitmap ?: return
        val previewViewInfo = previewViewInfo ?: return
        needsSegmentation = false
        runSegmentation(sourceBitmap, previewViewInfo)
    }

    private fun runSegmentation(sourceBitmap: Bitmap, previewViewInfo: PreviewViewInfo) {
        selectionVersion += 1L
        val version = selectionVersion
        // Snapshot of the strokes, so later addStroke calls cannot change the list this job
        // submitted.
        val submittedStrokes = strokes.toPersistentList()
        segmentJob?.cancel()
        uiStateFlow.value = uiStateFlow.value.copy(
            isProcessing = true,
            strokeCount = submittedStrokes.size,
            error = null,
        )

        segmentJob = viewModelScope.launch {
            // runCatching also catches CancellationException; the ensureActive calls in both
            // handlers rethrow it for a cancelled job, so that run neither publishes nor logs an
            // error.
            runCatching {
                val newMaskBitmap = objectSegmenter.segment(submittedStrokes)
                // Segmentation runs in viewModelScope, while the pixel-heavy preview composition
                // moves to ioDispatcher.
                val previewBitmap = withContext(ioDispatcher) {
                    TimeSource.Monotonic.markNow().let { markNow ->
                        createPreviewBitmap(
                            source = sourceBitmap,
                            mask = newMaskBitmap,
                            previewSize = previewViewInfo.previewSize,
                            density = previewViewInfo.density,
                        ).also {
                            Logger.debug(
                                "[Performance] Creating object selection preview bitmap spent %d ms",
                                markNow.elapsedNow().inWholeMilliseconds,
                            )
                        }
                    }
                }
                newMaskBitmap to previewBitmap
            }.onSuccess { segmentationResult ->
                currentCoroutineContext().ensureActive()
                // Results of an outdated selection are dropped.
                if (version == selectionVersion) {
                    maskBitmap = segmentationResult.first
                    uiStateFlow.value = uiStateFlow.value.copy(
                        previewBitmap = segmentationResult.second,
                        isProcessing = false,
                    )
                }
            }.onFailure { throwable ->
                currentCoroutineContext().ensureActive()
                if (version == selectionVersion) {
                    Logger.error(throwable, "Interactive object segmentation failed")
                    uiStateFlow.value = uiStateFlow.value.copy(
                        isProcessing = false,
                        error = ObjectSelectionStage.SEGMENTATION,
                    )
                }
            }
        }
    }

    /**
     * Builds the preview: the source stretched to the preview size, dimmed outside the selection,
     * with a white ring and an outer glow around it. The mask is fit-centred to the preview and
     * thresholded, then used to punch a 75% black overlay, dilated to form the ring and blurred
     * for the glow. Every temporary bitmap is recycled in finally blocks; only the result is
     * returned.
     */
    private fun createPreviewBitmap(
        source: Bitmap,
        mask: Bitmap,
        previewSize: Size,
        density: Density,
    ): Bitmap {
        // A zero-sized preview throws here, and runSegmentation's runCatching turns that into a
        // SEGMENTATION error.
        require(previewSize.width > 0 && previewSize.height > 0)

        val fittedMask = mask.scaleBitmap(
            targetSize = previewSize,
            bitmapScaleType = BitmapScaleType.FitCenter,
            filter = true,
        )

        val maskPixels = IntArray(fittedMask.width * fittedMask.height)
        fittedMask.getPixels(
            maskPixels,
            0,
            fittedMask.width,
            0,
            0,
            fittedMask.width,
            fittedMask.height,
        )
        // Thresholds on the red channel only: a pixel with red 128 or more becomes opaque white,
        // anything else fully transparent, so later steps see a hard-edged mask.
        fittedMask.setPixels(
            maskPixels.map { pixel ->
                if (Color.red(pixel) >= 128) {
                    android.graphics.Color.WHITE
                } else {
                    android.graphics.Color.TRANSPARENT
                }
            }.toIntArray(),
            0,
            fittedMask.width,
            0,
            0,
            fittedMask.width,
            fittedMask.height,
        )

        val result = createBitmap(previewSize.width, previewSize.height)
        val canvas = Canvas(result)
        val destinationRect = Rect(0, 0, previewSize.width, previewSize.height)
        try {
            canvas.drawBitmap(source, null, destinationRect, blurPaint)
            // A separate layer keeps the DST_OUT erase on the dark overlay alone; drawn directly,
            // it would also erase the source beneath.
            var saveCount = canvas.saveLayer(0f, 0f, previewSize.width.toFloat(), previewSize.height.toFloat(), null)
            try {
                // Alpha is round(0.75 * 255) = round(191.25) = 191.
                canvas.drawColor((OBJECT_SELECTION_MASK_OPACITY * 255).roundToInt().let { alpha ->
                    android.graphics.Color.argb(alpha, 0, 0, 0)
                })
                canvas.drawBitmap(fittedMask, 0f, 0f, clearPaint)
            } finally {
                canvas.restoreToCount(saveCount)
            }

            // Dilation radius in pixels: for density 2.75, 3 * 2.75 = 8.25 rounds to 8.
            val blurredMask = fittedMask.blurBitmap(
                radius = (BORDER * density.density).roundToInt(),
            )
            val blurPaint = Paint().apply {
                // OUTER keeps the blur only outside the shape, giving a glow that does not cover
                // the selection.
                maskFilter = BlurMaskFilter(
                    BLUR_SCALE * density.density,
                    BlurMaskFilter.Blur.OUTER,
                )
            }
            // extractAlpha writes where its output sits relative to blurredMask; the blur extends
            // past the bitmap, so these offsets place it back correctly.
            val offset = IntArray(2)
            val alphaMask = blurredMask.extractAlpha(blurPaint, offset)
            try {
                canvas.drawBitmap(
                    alphaMask,
                    offset[0].toFloat(),
                    offset[1].toFloat(),
                    maskPaint,
                )

                // White dilated mask minus the original mask leaves a solid ring as wide as the
                // dilation radius.
                saveCount = canvas.saveLayer(0f, 0f, previewSize.width.toFloat(), previewSize.height.toFloat(), null)
                try {
                    canvas.drawBitmap(blurredMask, 0f, 0f, maskPaint)
                    canvas.drawBitmap(fittedMask, 0f, 0f, clearPaint)
                } finally {
                    canvas.restoreToCount(saveCount)
                }
            } finally {
                alphaMask.recycle()
                blurredMask.recycle()
            }
        } finally {
            fittedMask.recycle()
        }
        return result
    }

    // Paints white discs of the given radius around the edge pixels of the opaque area.
    private fun Bitmap.blurBitmap(radius: Int): Bitmap {
        val width = width
        val height = height
        val radiusSquared = radius * radius

        val pixels = IntArray(width * height)
        getPixels(pixels, 0, width, 0, 0, width, height)

        val result = IntArray(pixels.size)
        System.arraycopy(pixels, 0, result, 0, pixels.size)

        // Alpha above 128 counts as opaque; after the threshold in createPreviewBitmap, alpha here
        // is either 0 or 255.
        val opaque = BooleanArray(pixels.size) { index ->
            (pixels[index] ushr 24) and 0xFF > 128
        }

        // Pre-compute offsets within radius
        val offsets = buildList {
            // Every offset inside the disc: radius 1 yields 5 offsets (the centre and 4
            // neighbours), radius 0 only (0, 0).
            for (dy in -radius..radius) {
                for (dx in -radius..radius) {
                    if (dx * dx + dy * dy <= radiusSquared) {
                        add(dx to dy)
                    }
                }
            }
        }

        // Skipping the outermost rows and columns keeps the neighbour reads below in range, so
        // opaque pixels on the border never act as disc centres.
        for (y in 1 until height - 1) {
            val rowY = y * width
            for (x in 1 until width - 1) {
                val index = rowY + x
                if (!opaque[index]) continue
                // An edge pixel is opaque with at least one transparent 4-neighbour.
                val nearEdge = !opaque[index - 1] || !opaque[index + 1] ||
                        !opaque[index - width] || !opaque[index + width]
                if (nearEdge) {
                    for ((dx, dy) in offsets) {
                        val px = x + dx
                        val py = y + dy
                        if (px in 0 until width && py in 0 until height) {
                            // Writes go to result while tests read opaque, built from the original
                            // pixels, so painted discs cannot create new edges during the same
                            // pass.
                            result[py * width + px] = WHITE_ARGB_COLOR
                        }
                    }
                }
            }
        }

        val bitmap = createBitmap(width, height)
        bitmap.setPixels(result, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Replays strokes still waiting from a restored state once the preview size is known.
     */
    fun setPreviewViewInfo(previewViewInfo: PreviewViewInfo) {
        this.previewViewInfo = previewViewInfo
        segmentIfReady()
    }

    /**
     * Unlike resetSelection, this keeps the loaded bitmap, leaves loadJob and the segmenter's
     * image alone and resets every other UI field.
     */
    fun clearSelection() {
        val sourceBitmap = uiStateFlow.value.sourceBitmap
        segmentJob?.cancel()
        saveJob?.cancel()
        selectionVersion += 1L
        strokes.clear()
        clearStrokes()
        needsSegmentation = false
        maskBitmap = null
        uiStateFlow.value = ObjectSelectionUiState(sourceBitmap = sourceBitmap)
    }

    /**
     * Ignored until an image has loaded; otherwise the stroke is persisted and segmentation reruns
     * at once with all strokes, which also satisfies any pending replay.
     */
    fun addStroke(
        stroke: ObjectSelectionStroke,
        previewViewInfo: PreviewViewInfo,
    ) {
        val sourceBitmap = uiStateFlow.value.sourceBitmap ?: return
        strokes += stroke
        savedStateHandle[KEY_DRAWING_STROKES] = ArrayList(strokes)
        this.previewViewInfo = previewViewInfo
        needsSegmentation = false
        runSegmentation(sourceBitmap, previewViewInfo)
    }

    private fun clearStrokes() {
        savedStateHandle.remove<ArrayList<ObjectSelectionStroke>>(KEY_DRAWING_STROKES)
    }

    sealed interface Effect {
        data class Complete(
            val sourceImageUri: Uri,
            val maskImageUri: Uri,
        ) : Effect
    }

    /**
     * A repeat call for the same URI does nothing while its bitmap is loaded or still loading.
     */
    fun loadSourceImage(imageUri: Uri) {
        if (imageUri == sourceImageUri) {
            if (uiStateFlow.value.sourceBitmap != null) return
            if (loadJob?.isActive == true) return
        }

        // Strokes survive only when the same URI is loaded again with strokes already present, as
        // after recreation; a different image wipes them.
        val keepPersistedStrokes = imageUri == sourceImageUri && strokes.isNotEmpty()
        sourceImageUri = imageUri
        savedStateHandle[KEY_SOURCE_IMAGE_URI] = imageUri.toString()
        resetSelection(clearPersistedSelection = !keepPersistedStrokes)

        loadJob = viewModelScope.launch {
            val newStateFlow = try {
                withContext(ioDispatcher) {
                    // Decoded as a software bitmap no larger than 1024 by 1024, which also bounds
                    // the default mask size.
                    imageLoader.decodeBitmap2(
                        uri = imageUri,
                        options = BitmapDecoder.Options(
                            sizeOption = BitmapDecoder.SizeOption.AtMost(Size(1024, 1024)),
                            allocatorMode = BitmapDecoder.AllocatorMode.Software,
                        )
                    )
                }.also { bitmap ->
                    // Runs on the main thread; a load cancelled by a newer call never gets here.
                    objectSegmenter.setImage(bitmap)
                }.let { bitmap ->
                    ObjectSelectionUiState(sourceBitmap = bitmap)
                }
            } catch (error: Exception) {
                // A cancelled load also lands here, logs, and is rethrown by ensureActive instead
                // of showing IMAGE_LOADING.
                Logger.warning(error, "Failed to load image")
                currentCoroutineContext().ensureActive()
                ObjectSelectionUiState(error = ObjectSelectionStage.IMAGE_LOADING)
            }

            // Publishes only if no newer URI took over while decoding.
            if (sourceImageUri == imageUri) {
                uiStateFlow.value = newStateFlow
                segmentIfReady()
            }
        }
    }

    /**
     * Needs a loaded bitmap, a known URI and a ready state, and ignores taps while a save is
     * running.
     */
    fun onFinishSelection() {
        val uiState = uiStateFlow.value
        val sourceBitmap = uiState.sourceBitmap ?: return
        val sourceImageUri = sourceImageUri ?: return
        if (!uiState.isReady || saveJob?.isActive == true) return

        // With no segmentation result, saves a source-sized white mask, the value the preview
        // treats as selected.
        val maskBitmap = maskBitmap ?: Bitmap.createBitmap(
            sourceBitmap.width,
            sourceBitmap.height,
            Bitmap.Config.ARGB_8888,
        ).apply { eraseColor(android.graphics.Color.WHITE) }
        uiStateFlow.value = uiState.copy(isSaving = true)
        saveJob = viewModelScope.launch {
            tempFileManager.saveBitmap(
                bitmap = maskBitmap,
                fileName = OBJECT_SELECTION_MASK_TEMP_IMAGE_NAME,
            ).onSuccess { maskUri ->
                uiStateFlow.value = uiStateFlow.value.copy(isSaving = false)
                // isSaving is cleared before the emit, which suspends until collectors receive
                // Complete.
                effectChannel.emit(
                    Effect.Complete(
                        sourceImageUri = sourceImageUri,
                        maskImageUri = maskUri,
                    )
                )
            }.onFailure { throwable ->
                Logger.error(throwable, "Failed to save object selection mask")
                uiStateFlow.value = uiStateFlow.value.copy(
                    isSaving = false,
                    error = ObjectSelectionStage.SAVING,
                )
            }
        }
    }

    /**
     * Releases the segmenter along with the ViewModel.
     */
    override fun onCleared() {
        objectSegmenter.close()
        super.onCleared()
    }

    private companion object {
        private const val KEY_SOURCE_IMAGE_URI = "source_image_uri"
        private const val KEY_DRAWING_STROKES = "drawing_strokes"
        private const val OBJECT_SELECTION_MASK_TEMP_IMAGE_NAME = "edge_ai_selection_mask_temp_image.png"
        /**
         * Overlay darkness outside the selection; 0.75 gives alpha 191.
         */
        private const val OBJECT_SELECTION_MASK_OPACITY = 0.75f
        /**
         * Ring width in dp, converted to pixels with the preview density.
         */
        private const val BORDER = 3f
        /**
         * Glow blur radius in dp, also scaled by density.
         */
        private const val BLUR_SCALE = 8
        /**
         * -1 is 0xFFFFFFFF, opaque white in ARGB.
         */
        private const val WHITE_ARGB_COLOR = -1
    }
}
