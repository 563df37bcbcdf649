/*
 * Saves one or more bitmaps as static sticker images in a target group, creating the group in the
 * DB when needed, then reports the result on the app event bus. The list form of invoke runs on
 * the IO dispatcher, checks the sticker type and hands storage to storeStickerImages, which
 * returns whether the group was newly created along with the stored images. Storage checks the
 * total sticker limit, saves or finds the group, then writes each bitmap to a file and a DB
 * record. On failure, finalizeFailedStore removes what this call stored. Repository results are Rx
 * types awaited on realmDispatcher.
 */
package app.sticker.usecase

import android.graphics.Bitmap
import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.lifecycle.SchedulerProvider
import app.sticker.tempfile.StickerMakerStore
import logging.Logger2
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.CompositeLogger
import logging.LogTag
import sticker.error.DefaultStickerException

class SaveBitmapAsStickerImageUseCase(
    private val ioDispatcher: CoroutineDispatcher,
    private val realmDispatcher: CoroutineDispatcher,
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val stampFileManager: StickerMakerStore,
    private val appEventBus: AppEventBus,
) {

    /**
     * Single-bitmap form. The list form returns one image per input bitmap, so single() receives
     * exactly one.
     */
    suspend operator fun invoke(
        targetLanviLio: LanviLio,
        sourceBitmap: Bitmap,
        creationSource: StickerCreationSource?
    ) = invoke(targetLanviLio, listOf(sourceBitmap), creationSource).single()

    suspend operator fun invoke(
        targetLanviLio: LanviLio,
        sourceBitmaps: List<Bitmap>,
        creationSource: StickerCreationSource?
    ): List<StickerImage> {
        return withContext(ioDispatcher) {
            // Fails with IllegalArgumentException before the limit check, the group save or any
            // file write.
            require(targetLanviLio.stickerType == StickerType.STATIC) { "target group must be static sticker type." }
            val (isCreated, images) = storeStickerImages(targetLanviLio, sourceBitmaps, creationSource)
            val group = withContext(realmDispatcher) {
                // The group is read again after storing, so the events carry its state as it is
                // after this call.
                groupRepository.findLanviLioById(targetLanviLio.id).await()
            }

            // A newly created group sends LanviLioCreated and an existing one sends
            // LanviLioUpdated. No event is sent unless every image was stored.
            if (isCreated) {
                appEventBus.send(StickerEvent.LanviLioCreated(group))
            } else {
                appEventBus.send(StickerEvent.LanviLioUpdated(group))
            }
            images.forEach {
                appEventBus.send(StickerEvent.StickerImageCreated(it))
            }
            images
        }
    }

    private suspend fun storeStickerImages(
        targetLanviLio: LanviLio,
        sourceBitmaps: List<Bitmap>,
        creationSource: StickerCreationSource?
    ): Pair<Boolean, List<StickerImage>> {
        // The limit is checked for the whole batch at once. For example, three bitmaps ask whether
        // three more images would reach the total. If so, the call throws before anything is
        // written.
        val isOverStickerLimit = withContext(SchedulerProvider.instance.backup()) {
            imageRepository.willReachTotalStickerLimit(sourceBitmaps.size)
        }
        if (isOverStickerLimit) {
            throw DefaultStickerException()
        }

        val pair = try {
            // First is whether the group was newly created, second is the group read back by id,
            // which becomes the owner of the new image records.
            withContext(realmDispatcher) {
                groupRepository.saveTemporaryLanviLio(targetLanviLio).await() to
                        groupRepository.findLanviLioById(targetLanviLio.id).await()
            }
        } catch (e: Exception) {
            // Cancellation is rethrown without being logged as an error. Every other exception is
            // logged and then rethrown unchanged.
            if (e !is CancellationException) {
                val errorMessage = "Failed find or create target sticker group in DB.($targetLanviLio)."
                Logger2.e(e, errorMessage)
                CompositeLogger.error(e, LogTag.STORE_CREATED_STICKER_USE_CASE_STORE_STICKER_IMAGES, errorMessage)
            }
            throw e
        }
        val (isCreated, targetGroup) = pair
        val stickerImages = mutableListOf<StickerImage>()

        return try {
            // The shared file store gets this group's id before any bitmap is saved.
            stampFileManager.setGroupId(targetGroup.id)
            // An image is added to stickerImages only after its record is created, so on failure
            // the list holds exactly the records this call made.
            sourceBitmaps.forEach { bitmap ->
                val internalUri = stampFileManager.saveStamp(bitmap)
                val stickerImage = withContext(realmDispatcher) {
                    imageRepository.createStickerImage(targetGroup, internalUri, projectUrl = "", creationSource).await()
                }
                stickerImages += stickerImage
            }
            withContext(realmDispatcher) {
                groupRepository.getLanviLio(targetGroup.id).await()
            }
            isCreated to stickerImages
        } catch (e: Exception) {
            if (e !is CancellationException) {
                val errorMessage = "Failed to store stickers as StickerImage to DB. Exception happened."
                Logger2.e(e, errorMessage)
                CompositeLogger.error(e, LogTag.STORE_CREATED_STICKER_USE_CASE_STORE_STICKER_IMAGES, errorMessage)
            }
            // Cleanup runs before the original exception is rethrown to the caller.
            finalizeFailedStore(isCreated, targetGroup, stickerImages)
            throw e
        }
    }

    // Rolls back what was stored before the failure.
    private suspend fun finalizeFailedStore(isCreated: Boolean, targetGroup: LanviLio, stickerImages: MutableList<StickerImage>) {
        // NonCancellable lets the deletes finish even when the failure came from the caller's
        // cancellation.
        withContext(realmDispatcher + NonCancellable) {
            // For an existing group, only the images added in this call are deleted. For a new
            // group, the group itself is deleted and deleteAll is then called.
            if (isCreated.not()) {
                stickerImages.forEach {
                    imageRepository.deleteStickerImage(it.id).await()
                }
            } else {
                groupRepository.deleteStickerGroups(targetGroup.id).await()
                groupRepository.deleteAll().await()
            }
        }
    }
}
