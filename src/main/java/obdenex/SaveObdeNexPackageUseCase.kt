/*
 * Saves a batch of edited images as stickers into a target group. For each item it builds a
 * two-layer composition: the source image, placed by its transform matrix, with a frame and mask
 * overlay drawn above it. The composition is rendered to a JSON project file written beside the
 * output image. The sticker files, project paths and a resource post-processor are handed to the
 * sticker creation use case, whose failures become a Result error list instead of being thrown.
 * After a successful save, the group is reloaded and a created or updated event is broadcast.
 */
package obdenex

import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import app.campaign.LanviLioRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.imagesource.Composition
import app.imagesource.ImageSource
import app.imagesource.OverlayElementLayer
import app.imagesource.SingleImageLayer
import app.imagesource.createSource
import app.project.store.ProjectCompositionStore
import app.sticker.tempfile.StickerMakerStore
import app.sticker.usecase.CreateStickerUseCase
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.LanviLio
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx3.await
import sticker.error.DefaultStickerException
import sticker.error.StickerLimitException
import java.io.File
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The whole of save runs on ioDispatcher. Only the repository lookup for the event switches to
 * realmDispatcher.
 */
class SaveObdeNexPackageUseCase(
    private val ioDispatcher: CoroutineDispatcher,
    private val realmDispatcher: CoroutineDispatcher,
    private val createStickerUseCase: CreateStickerUseCase,
    private val stampFileManager: StickerMakerStore,
    private val groupRepository: LanviLioRepository,
    private val appEventBus: AppEventBus,
    private val projectProcessor: ProjectCompositionStore
) {
    /**
     * An empty error list means success. Each failure path returns exactly one error.
     */
    data class Result(
        val errors: List<SaveError>
    )

    sealed interface SaveError {
        object LimitExceeded : SaveError
        object Canceled : SaveError
        data class SaveStickerError(val cause: Throwable) : SaveError
    }

    /**
     * originalImageSize is the pixel size of the image at imageUri, and stickerSize becomes the
     * composition size. outputImageUri must have a file path, because the project JSON is written
     * into the same directory.
     */
    data class Item(
        val imageUri: Uri,
        val outputImageUri: Uri,
        val obdeNexToolBarItem: ObdeNexToolBarItem,
        val transformMatrix: Matrix,
        val originalImageSize: Size,
        val stickerSize: Size
    )

    /**
     * The limit check comes first, so 41 items return LimitExceeded before any project file is
     * written.
     */
    suspend fun save(
        targetLanviLio: LanviLio,
        items: List<Item>
    ): Result = withContext(ioDispatcher) {
        if (items.size > STICKER_PER_GROUP_LIMIT) {
            return@withContext Result(listOf(SaveError.LimitExceeded))
        }
        val isNewLanviLio = try {
            // items.map runs createTemporaryProjectFile for every item before createStickers is
            // called. A missing path or a failed require inside it is caught below and reported as
            // SaveStickerError.
            createStickerUseCase.createStickers(
                lanviLio = targetLanviLio,
                stickersToCreate = items.map { item ->
                    CreateStickerUseCase.StickerToCreate(
                        stickerTempFile = File(requireNotNull(item.outputImageUri.path)),
                        tempProjectFilePath = createTemporaryProjectFile(item).absolutePath,
                        projectOutputFilePostProcessor = { file -> persistProjectResources(file, item) },
                    )
                }
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // reported as a save error.
            if (e is CancellationException) {
                throw e
            }
            return@withContext Result(
                listOf(
                    when (e) {
                        is DefaultStickerException -> SaveError.Canceled
                        is StickerLimitException -> SaveError.LimitExceeded
                        else -> SaveError.SaveStickerError(e)
                    }
                )
            )
        }
        /**
         * The Boolean returned by createStickers decides whether a created or an updated event is
         * sent.
         */
        sendLanviLioEvent(targetLanviLio, isNewLanviLio)
        Result(errors = emptyList())
    }

    private fun applyTransform(
        layer: SingleImageLayer,
        matrix: Matrix,
        sourceSize: Size,
        compositionSize: Size
    ) {

        // Zero or negative sizes would make the divisions below yield infinity or NaN. The
        // resulting IllegalArgumentException ends up as SaveStickerError in save.
        require(sourceSize.width > 0 && sourceSize.height > 0) {
            "Source image size must be positive: $sourceSize"
        }
        require(compositionSize.width > 0 && compositionSize.height > 0) {
            "Composition size must be positive: $compositionSize"
        }

        // 1. Extract raw values from the Matrix.
        // getValues() lays them out row by row:
        // | MSCALE_X  MSKEW_X   MTRANS_X |
        // | MSKEW_Y   MSCALE_Y  MTRANS_Y |
        // |    0         0          1   |
        val values = FloatArray(9).also { matrix.getValues(it) }
        val mtransX = values[Matrix.MTRANS_X]
        val mtransY = values[Matrix.MTRANS_Y]

        // 2. Fit the image into the composition (scale to fit)
        val baseScaleFit = min(
            compositionSize.width.toFloat() / sourceSize.width.toFloat(),
            compositionSize.height.toFloat() / sourceSize.height.toFloat()
        )
        // ceil means the fitted box never falls short of the exact fit. For example, source
        // 1000x500 into composition 300x300 gives baseScaleFit = min(0.3, 0.6) = 0.3, so bw = 300
        // and bh = 150.
        val bw = ceil(sourceSize.width * baseScaleFit).toInt()
        val bh = ceil(sourceSize.height * baseScaleFit).toInt()

        // 3. Scale the fitted image so that it covers the composition, centered
        val coverRatioX = compositionSize.width.toFloat() / bw
        val coverRatioY = compositionSize.height.toFloat() / bh
        // Continuing the example: coverRatioX = 1 and coverRatioY = 2, so the fitted image is
        // scaled by 2 to 600x300. That gives baseOffsetX = (300 - 600) / 2 = -150 and baseOffsetY
        // = 0.
        val coverRatioMax = max(coverRatioX, coverRatioY)

        val baseOffsetX = (compositionSize.width.toFloat() - bw * coverRatioMax) / 2f
        val baseOffsetY = (compositionSize.height.toFloat() - bh * coverRatioMax) / 2f

        // 4. Extract total scale and total rotation from the Matrix
        val totalScale = sqrt(
            values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]
        )
        val totalRotation = atan2(values[Matrix.MSKEW_Y].toDouble(), values[Matrix.MSCALE_X].toDouble()).toFloat()

        // 5. Remove the fit and cover scale from the total scale
        val finalScale = totalScale / (baseScaleFit * coverRatioMax)
        val finalRotate = Math.toDegrees(totalRotation.toDouble()).toFloat()

        // 6. Offset of the covered image's top-left corner from the composition's center,
        //    rotated by the matrix rotation
        val topLeftFromCenterX = baseOffsetX - compositionSize.width / 2f
        val topLeftFromCenterY = baseOffsetY - compositionSize.height / 2f
        val relativePosX = cos(totalRotation) * topLeftFromCenterX - sin(totalRotation) * topLeftFromCenterY
        val relativePosY = sin(totalRotation) * topLeftFromCenterX + cos(totalRotation) * topLeftFromCenterY

        layer.width = -1
        layer.height = -1
        layer.scale = finalScale
        layer.rotation = finalRotate

        // The anchor point is the matrix translation minus the scaled, rotated offset.
        layer.anchorPointX = mtransX - relativePosX * finalScale
        layer.anchorPointY = mtransY - relativePosY * finalScale
    }

    /**
     * The project file takes the output image's base name with a .json extension, so /dir/a.png
     * yields /dir/a.json. writeText replaces any existing file.
     */
    private suspend fun createTemporaryProjectFile(item: Item): File {
        val path = requireNotNull(item.outputImageUri.path)
        val composition = createComposition(item)
        val projectJson = projectProcessor.renderCompositionPreview(composition)
        val projectFile =
            File(File(path).parentFile, File(path).nameWithoutExtension + ".json")
        projectFile.writeText(projectJson)
        return projectFile
    }

    /**
     * The order is required: the store prepares the project image and returns its path, the
     * processor rewrites the project at projectFile to reference that path, and the store saves
     * the rewritten content back.
     */
    private suspend fun persistProjectResources(projectFile: File, item: Item) {
        val projectImagePath = stampFileManager.prepareProjectImage(
            projectFile = projectFile,
            projectImageSourceUri = item.imageUri,
        )
        val content = projectProcessor.updateProjectImage(
            projectUrl = projectFile.absolutePath,
            updatedImageSourcePath = projectImagePath.toString(),
        )
        stampFileManager.saveProjectContent(projectFile, content)
    }

    private suspend fun sendLanviLioEvent(
        lanviLio: LanviLio,
        isNewLanviLio: Boolean
    ) {
        // The group is reloaded by id so the event carries the repository's current state rather
        // than the object passed to save.
        val latestLanviLio = withContext(realmDispatcher) {
            groupRepository.findLanviLioById(lanviLio.id).await()
        }
        appEventBus.send(
            if (isNewLanviLio) {
                StickerEvent.LanviLioCreated(latestLanviLio)
            } else {
                StickerEvent.LanviLioUpdated(latestLanviLio)
            }
        )
    }

    /**
     * The image layer is added before the overlay. Both layers use the sticker size as their frame
     * of reference.
     */
    private fun createComposition(item: Item): Composition {
        val composition = Composition(
            item.stickerSize.width,
            item.stickerSize.height,
        )
        composition.addLayer(
            SingleImageLayer().also { layer ->
                layer.imageSourcePath = item.imageUri.toString()
                applyTransform(
                    layer = layer,
                    matrix = item.transformMatrix,
                    sourceSize = item.originalImageSize,
                    compositionSize = item.stickerSize,
                )
            }
        )
        composition.addLayer(
            OverlayElementLayer(UUID.randomUUID().toString()).apply {
                width = -1
                height = -1
                // The overlay is anchored at the composition centre at scale 1, e.g. (150, 150)
                // for a 300x300 sticker.
                anchorPointX = item.stickerSize.width / 2f
                anchorPointY = item.stickerSize.height / 2f
                scale = 1f
                // Frame and mask are both resolved against the same obdeNexId of the toolbar item.
                frameSource = ImageSource.createSource(
                    item.obdeNexToolBarItem.obdeNexId,
                    item.obdeNexToolBarItem.frame,
                )
                maskSource = ImageSource.createSource(
                    item.obdeNexToolBarItem.obdeNexId,
                    item.obdeNexToolBarItem.mask,
                )
            }
        )
        return composition
    }

    private companion object {
        /**
         * save compares with >, so a batch of exactly 40 items is allowed.
         */
        const val STICKER_PER_GROUP_LIMIT = 40
    }
}
