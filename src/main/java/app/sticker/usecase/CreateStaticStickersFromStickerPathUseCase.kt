package app.sticker.usecase

import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import io.realm.exceptions.RealmException
import io.realm.exceptions.RealmFileException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import logging.CompositeLogger
import logging.LogTag

class CreateStaticStickersFromStickerPathUseCase(
    private val realmDispatcher: CoroutineDispatcher,
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val appEventBus: AppEventBus,
) {
    sealed interface CreationResult {
        data class Success(val stickerImages: List<StickerImage>) : CreationResult
        data class Error(val error: StickerCreationError) : CreationResult
    }

    enum class StickerCreationError {
        EMPTY_PATH_LIST,
        TOTAL_STICKER_LIMIT,
        GROUP_STICKER_LIMIT,
        DB_EXCEPTION
    }

    /**
     * Stores [StickerImage]s mapped from sticker image file paths to DB in [realmDispatcher],
     * under the new or existing [LanviLio].
     * At the end, it returns the [StickerImage]s stored in DB as [CreationResult.Success].
     * Moreover, it emits created event of new or updated event of existing [LanviLio] and
     * created events of the [StickerImage]s.
     * If there is an exception while storing, it rolls back changes done until that time and
     * returns [CreationResult.Error] with [StickerCreationError.DB_EXCEPTION] for Realm exceptions;
     * other exceptions are rethrown.
     *
     * This operation can be cancelled by cancelling its coroutine context.
     *
     * @param stickerImageFilePaths sticker image file paths to map to [StickerImage]s
     * @param lanviLio new or existing [LanviLio] to store its [StickerImage]s to DB
     *
     * @return [CreationResult.Success] for success and [CreationResult.Error] for errors
     */
    suspend operator fun invoke(
        lanviLio: LanviLio,
        stickerImageFilePaths: List<String>,
    ): CreationResult = withContext(realmDispatcher) {
        // The checks run in this order and return before any DB write, so an early error leaves
        // nothing to roll back. The total limit is checked before the per-group limit.
        if (stickerImageFilePaths.isEmpty()) {
            return@withContext CreationResult.Error(
                StickerCreationError.EMPTY_PATH_LIST
            )
        } else if (imageRepository.willReachTotalStickerLimit(stickerImageFilePaths.size)) {
            return@withContext CreationResult.Error(
                StickerCreationError.TOTAL_STICKER_LIMIT,
            )
        } else if (imageRepository.willReachStickerLimit(lanviLio, stickerImageFilePaths.size)) {
            return@withContext CreationResult.Error(
                StickerCreationError.GROUP_STICKER_LIMIT,
            )
        }

        // These are kept outside the try so the catch block can delete the images created before a
        // failure.
        val stickerImages = mutableListOf<StickerImage>()
        // This stays false if saving the group throws. The rollback then takes the existing-group
        // branch, and since no images exist yet it deletes nothing.
        var isNewLanviLio = false

        try {
            isNewLanviLio = groupRepository.saveTemporaryLanviLio(lanviLio).await()

            // Images are attached to the group as re-read from DB after saving, not to the
            // passed-in instance.
            var createdLanviLio = groupRepository.findLanviLioById(lanviLio.id).await()
            stickerImageFilePaths.forEach { stickerPath ->
                val createdStickerImage = imageRepository
                    .createStickerImage(createdLanviLio, stickerPath, "")
                    .await()

                stickerImages.add(createdStickerImage)
            }

            // The group is reloaded after all images are added, so the group event carries its
            // state including the new images.
            createdLanviLio = groupRepository.getLanviLio(createdLanviLio.id).await()

            // Events are sent only after every write has succeeded, so a rolled-back creation
            // never emits any.
            if (isNewLanviLio) {
                appEventBus.send(StickerEvent.LanviLioCreated(createdLanviLio))
            } else {
                appEventBus.send(StickerEvent.LanviLioUpdated(createdLanviLio))
            }

            stickerImages.forEach { stickerImage ->
                appEventBus.send(StickerEvent.StickerImageCreated(stickerImage))
            }

            return@withContext CreationResult.Success(stickerImages)
        } catch (e: Exception) {
            reportStoreFailure(e)

            // A group created by this call is removed entirely. For an existing group, only the
            // images added in this call are deleted.
            withContext(NonCancellable) {
                if (isNewLanviLio) {
                    groupRepository.deleteStickerGroupsAsync(longArrayOf(lanviLio.id))
                    groupRepository.deleteAll().await()
                } else {
                    stickerImages.forEach { stickerImage ->
                        imageRepository.deleteStickerImage(stickerImage.id).await()
                    }
                }
            }

            // Only Realm exceptions become DB_EXCEPTION. All others, including cancellation, are
            // rethrown after the rollback.
            when (e) {
                is RealmException, is RealmFileException -> {
                    return@withContext CreationResult.Error(StickerCreationError.DB_EXCEPTION)
                }
                else -> throw e
            }
        }
    }

    private fun reportStoreFailure(
        e: Throwable,
    ) {
        // Cancellation is not logged as a failure, but the caller still rolls back and rethrows
        // it.
        if (e is CancellationException) return
        val message = "Failed to store stickers as StickerImage to DB. Exception happened."
        Logger.error(e, message)
        CompositeLogger.error(
            throwable = e,
            logTag = LogTag.STORE_CREATED_STICKER_USE_CASE_STORE_STICKER_IMAGES,
            message = message,
        )
    }
}
