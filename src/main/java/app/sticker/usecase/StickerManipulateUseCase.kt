/*
 * Deletes and duplicates sticker images in a sticker group. Database work runs on the realm
 * dispatcher and file copies run on the IO dispatcher. Duplication first checks the group's
 * limits, then copies each sticker's image and project files, then saves one new record per
 * sticker. If a save fails, it deletes that sticker's copied files. Both operations announce each
 * deleted or created sticker on the event bus. They end by reloading the group and publishing it
 * as updated, and this also happens after a partial failure if at least one sticker changed.
 */
package app.sticker.usecase

import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.extension.deleteIfExists
import app.project.store.ProjectCompositionStore
import app.sticker.tempfile.StickerMakerStore
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import sticker.error.DefaultStickerException
import sticker.error.StickerLimitException
import logging.Logger2
import java.io.File

class StickerManipulateUseCase(
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val stampFileManager: StickerMakerStore,
    private val projectParser: ProjectCompositionStore,
    private val realmDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val appEventBus: AppEventBus
) {

    /**
     * Copies the image through the sticker store. Any thrown error, including a non-Exception
     * throwable, becomes a failed Result instead of escaping.
     */
    private fun copyImageFile(imageUrl: String): Result<String> {
        return try {
            val imageFile = File(imageUrl)
            val copiedImagePath = stampFileManager.copyStamp(imageFile)

            Result.success(copiedImagePath)
        } catch (ex: Throwable) {
            Result.failure(ex)
        }
    }

    /**
     * Yields null when the sticker has no project, and otherwise the copied project's path. For a
     * STATIC sticker whose copied project is published, it also copies the base image and rewrites
     * the composition to point at that copy.
     */
    private suspend fun copyProjectOutputFile(stickerImage: StickerImage): Result<String?> {
        return runCatching {
            if (stickerImage.projectUrl.isEmpty()) {
                // Because runCatching takes an inline lambda, this returns from the whole function
                // and not just from the block.
                return Result.success(null)
            }

            val projectFile = File(stickerImage.projectUrl)
            val copiedProjectPath = stampFileManager.copyProjectOutputFile(projectFile)
            val copiedFile = File(copiedProjectPath)

            // Any type other than STATIC keeps the copied project as it is, so only STATIC
            // stickers go through the published-project step.
            if (stickerImage.stickerType != StickerType.STATIC) copiedProjectPath
            else try {
                // A published static project also needs its base image copied and the composition updated
                if (projectParser.isProjectPublished(copiedFile.absolutePath)) {
                    val imageResource = stampFileManager.copyProject(projectFile, copiedFile)
                        ?: throw IllegalArgumentException("Copied single media static project has no base-image resource")
                    val compositionJson =
                        projectParser.updateProjectImage(
                            projectUrl = copiedFile.absolutePath,
                            updatedImageSourcePath = imageResource.toString()
                        )
                    stampFileManager.saveProjectContent(copiedFile, compositionJson)
                }

                copiedProjectPath
            } catch (e: Exception) {
                // If the static step fails, the partly prepared copy is removed both as a file and
                // through the store. The error is then rethrown so that runCatching turns it into
                // a failure.
                copiedFile.deleteIfExists()
                stampFileManager.deleteProject(copiedFile)
                throw e
            }
        }
    }

    /**
     * Both copies start as children of this withContext, which returns only after both have
     * completed. The image and project copies run in parallel, but each sticker's copying finishes
     * before the caller moves to the next sticker.
     */
    private suspend fun copySticker(stickerImage: StickerImage): CopyJobs = withContext(ioDispatcher) {
        CopyJobs(
            copyImageFileJob = async {
                copyImageFile(stickerImage.imageUrl)
            },
            copyProjectOutputFileJob = async {
                copyProjectOutputFile(stickerImage)
            }
        )
    }

    /**
     * Deletes all stickers concurrently, and every deletion is attempted even if others fail. The
     * first failure in list order is the one returned. The group that gets refreshed is the group
     * of the first sticker in the list.
     */
    suspend fun deleteStickerImage(stickerImages: List<StickerImage>): Result<List<StickerImage>> = withContext(realmDispatcher) {
        if (stickerImages.isEmpty()) {
            return@withContext Result.failure(IllegalArgumentException("StickerImages is empty"))
        }
        val results = stickerImages.map { stickerImage ->
            async {
                runCatching {
                    imageRepository.deleteStickerImage(stickerImage.id).await()

                    stickerImage
                }.onSuccess {
                    appEventBus.send(StickerEvent.StickerImageDeleted(stickerImage))
                    Logger2.info("Delete sticker in ${stickerImage.imageUrl} successfully")
                }.onFailure { ex ->
                    Logger2.error(ex, "Failed to delete sticker")
                }
            }
        }.awaitAll()

        val failure = results.firstNotNullOfOrNull { it.exceptionOrNull() }
        val hasDeletedSticker = results.any { it.isSuccess }
        val lanviLioId = stickerImages.first().groupId

        // If some deletions succeeded, the group is still refreshed so listeners see the change.
        // The refresh result is ignored and the deletion failure is returned.
        if (failure != null) {
            if (hasDeletedSticker) {
                refreshLanviLio(lanviLioId)
            }
            return@withContext Result.failure(failure)
        }

        // On full success the refreshed group is dropped and the input list is returned. A failed
        // refresh becomes the overall failure.
        refreshLanviLio(lanviLioId).map { stickerImages }
    }

    suspend fun duplicateStickerImage(
        destinationLanviLio: LanviLio,
        stickerImages: List<StickerImage>
    ): Result<LanviLio> = withContext(realmDispatcher) {
        if (stickerImages.isEmpty()) {
            return@withContext Result.failure(IllegalArgumentException("StickerImages is empty"))
        }
        // The whole batch is checked against the limits before anything is copied. For example,
        // three stickers call the limit checks with additionalCount = 3, so a batch that would not
        // fit copies no files.
        val limitCheck = validateStickerLimit(destinationLanviLio, additionalCount = stickerImages.size)
        limitCheck.exceptionOrNull()?.let { return@withContext Result.failure(it) }
        // Copy the files of every sticker first, then save the duplicated stickers one by one
        val copies = stickerImages.map { stickerImage ->
            stickerImage to copySticker(stickerImage)
        }
        // Saves happen one at a time in list order, and one failed save does not stop the rest.
        val jobs = copies.map { (stickerImage, copyJobs) ->
            saveDuplicatedSticker(destinationLanviLio, stickerImage, copyJobs)
        }
        val failure = jobs.firstNotNullOfOrNull { it.exceptionOrNull() }
        val hasSavedSticker = jobs.any { it.isSuccess }

        // As with deletion, a partial success still refreshes the group, but the first save
        // failure is returned.
        if (failure != null) {
            if (hasSavedSticker) {
                refreshLanviLio(destinationLanviLio.id)
            }
            return@withContext Result.failure(failure)
        }

        refreshLanviLio(destinationLanviLio.id)
    }

    private suspend fun saveDuplicatedSticker(
        lanviLio: LanviLio,
        stickerImage: StickerImage,
        copyJobs: CopyJobs
    ): Result<StickerImage> {
        // Both copy results are awaited before runCatching. This way, if either copy or the save
        // fails, any copy that did succeed can be cleaned up.
        val copyImageResult = copyJobs.copyImageFileJob.await()
        val copyProjectOutputResult = copyJobs.copyProjectOutputFileJob.await()
        return runCatching {
            val imageUrl = copyImageResult.getOrThrow()
            // A sticker without a project is stored with an empty project URL.
            val projectOutputUrl = copyProjectOutputResult.getOrThrow() ?: ""

            imageRepository.createStickerImage(
                lanviLio,
                imageUrl,
                projectOutputUrl,
                stickerImage.creationSource
            ).await()
        }.onFailure { ex ->
            copyImageResult.getOrNull()?.let { File(it).deleteIfExists() }
            // A project copy that succeeded with null has nothing to clean up. Otherwise both its
            // file and its store entry are deleted.
            copyProjectOutputResult.getOrNull()?.let { projectOutputUrl ->
                projectOutputUrl.let {
                    val projectOutputFile = File(projectOutputUrl)
                    projectOutputFile.deleteIfExists()
                    stampFileManager.deleteProject(projectOutputFile)
                }
            }
            Logger2.error(ex, "Failed to save sticker")
        }.onSuccess { newStickerImage ->
            appEventBus.send(StickerEvent.StickerImageCreated(newStickerImage))
            Logger2.info("Save sticker in ${newStickerImage.imageUrl} successfully")
        }
    }

    /**
     * Reloads the group and publishes it as updated. A failed load is only logged and returned as
     * a failure.
     */
    private suspend fun refreshLanviLio(id: Long): Result<LanviLio> =
        runCatching {
            groupRepository.getLanviLio(id).await()
        }.onSuccess { group ->
            appEventBus.send(StickerEvent.LanviLioUpdated(group))
        }.onFailure { ex ->
            Logger2.error(ex, "Failed to refresh sticker group $id")
        }

    /**
     * Checks the per-group limit before the total limit. When both would be exceeded, the group's
     * StickerLimitException, named after its sticker type, is the one returned. Passing
     * doTotalStickerLimitCheck = false skips the total check.
     */
    fun validateStickerLimit(
        lanviLio: LanviLio,
        additionalCount: Int = 1,
        doTotalStickerLimitCheck: Boolean = true
    ): Result<Unit> {
        if (imageRepository.willReachStickerLimit(lanviLio, additionalCount)) {
            return Result.failure(
                StickerLimitException(lanviLio.stickerType.name)
            )
        }
        if (doTotalStickerLimitCheck && imageRepository.willReachTotalStickerLimit(additionalCount)) {
            return Result.failure(DefaultStickerException())
        }
        return Result.success(Unit)
    }
}
