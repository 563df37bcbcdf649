/*
 * Creates one or more stickers in a group and undoes partial work when any step fails.
 * createStickers checks the sticker limits, saves the group, then copies each sticker's temporary
 * files through the store, records a StickerImage for each and finally sends one creation event
 * per image. The store is given the group id before any file is copied. copyStickerFiles cleans up
 * its own partial copies; createStickers then removes the copies of earlier stickers and the
 * stored records. createSticker wraps a single sticker into a one-item batch.
 */
package app.sticker.usecase

import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.sticker.tempfile.StickerMakerStore
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import logging.CompositeLogger
import logging.LogTag
import sticker.error.DefaultStickerException
import sticker.error.StickerLimitException

/**
 * Use case for creating stickers within a group.
 * Handles file copying, validation, and cleanup.
 */
class CreateStickerUseCase(
  private val ioDispatcher: CoroutineDispatcher,
  private val realmDispatcher: CoroutineDispatcher,
  private val groupRepository: LanviLioRepository,
  private val imageRepository: StickerImageRepository,
  private val stampFileManager: StickerMakerStore,
  private val appEventBus: AppEventBus,
) {
  private suspend fun copyStickerFiles(sticker: StickerToCreate): CopiedStickerFiles {
    // Built up one path at a time in a var, so the catch block can see which copies exist; if the
    // project copy fails, only imageFilePath is set and only that file is deleted.
    var copyedStickerFiles = CopiedStickerFiles()

    try {
      withContext(ioDispatcher) {
        copyedStickerFiles = copyedStickerFiles.copy(
          imageFilePath = stampFileManager.copyStamp(sticker.stickerTempFile),
        )
        copyedStickerFiles = copyedStickerFiles.copy(
          projectFilePath = stampFileManager.copyProjectOutputFile(File(sticker.tempProjectFilePath)),
        )
        // Runs on the copied project file inside the try, so a failure here also removes both
        // copies.
        sticker.projectOutputFilePostProcessor?.invoke(File(requireNotNull(copyedStickerFiles.projectFilePath)))
      }
    } catch (e: Exception) {
      // NonCancellable keeps the cleanup running even when the failure is a cancellation.
      withContext(NonCancellable + ioDispatcher) {
        deleteCopiedFiles(copyedStickerFiles)
      }
      throw e
    }

    return copyedStickerFiles
  }

  suspend fun createSticker(
    lanviLio: LanviLio,
    stickerTempFile: File,
    tempProjectFilePath: String,
    stickerCreationSource: StickerCreationSource? = null,
    projectOutputFilePostProcessor: (suspend (projectFile: File) -> Unit)? = null,
  ): Boolean {
    return createStickers(
      lanviLio = lanviLio,
      stickersToCreate = listOf(
        StickerToCreate(
          stickerTempFile = stickerTempFile,
          tempProjectFilePath = tempProjectFilePath,
          stickerCreationSource = stickerCreationSource,
          projectOutputFilePostProcessor = projectOutputFilePostProcessor,
        ),
      ),
    )
  }

  suspend fun createStickers(
    lanviLio: LanviLio,
    stickersToCreate: List<StickerToCreate>,
  ): Boolean {
    return withContext(realmDispatcher) {
      // Both limits are checked against the batch size before anything is saved or copied, so a
      // rejected batch leaves no files or records behind.
      if (imageRepository.willReachTotalStickerLimit(stickersToCreate.size)) {
        throw DefaultStickerException()
      }
      if (imageRepository.willReachStickerLimit(lanviLio, stickersToCreate.size)) {
        throw StickerLimitException(lanviLio.stickerType.name)
      }

      // This result chooses the rollback path below and is also the value returned on success.
      val isSaved = groupRepository.saveTemporaryLanviLio(lanviLio).await()
      val group = groupRepository.findLanviLioById(lanviLio.id).await()
      val copyedStickerFiles = arrayListOf<CopiedStickerFiles>()
      val stickerImages = arrayListOf<StickerImage>()

      try {
        withContext(ioDispatcher) { ->
          stampFileManager.setGroupId(group.id)
        }

        stickersToCreate.forEach { stickerToCreate ->
          val copyedSticker = copyStickerFiles(stickerToCreate)
          copyedStickerFiles.add(copyedSticker)
          val imageFilePath = requireNotNull(copyedSticker.imageFilePath)
          val projectFilePath = requireNotNull(copyedSticker.projectFilePath)
          stickerImages.add(imageRepository.createStickerImage(
            group,
            imageFilePath,
            projectFilePath,
            stickerToCreate.stickerCreationSource,
          ).await())
        }

        groupRepository.getLanviLio(group.id).await()

        // Events are sent only after every image record has been created.
        stickerImages.forEach { stickerImage ->
          appEventBus.send(StickerEvent.StickerImageCreated(stickerImage))
          Logger.d("Save sticker in ${stickerImage.imageUrl} successfully")
        }

        isSaved
      } catch (e: Exception) {
        // Roll back copied files and stored records
        withContext(NonCancellable) {
          copyedStickerFiles.forEach { deleteCopiedFiles(it) }
          // When the group save reported true, the rollback deletes the group's records and calls
          // deleteAll; otherwise it deletes each image record created so far.
          if (isSaved) {
            groupRepository.deleteStickerGroups(group.id).await()
            groupRepository.deleteAll().await()
          } else {
            stickerImages.forEach { stickerImage ->
              imageRepository.deleteStickerImage(stickerImage.id).await()
            }
          }
        }
        // A cancellation still rolls back and is rethrown, but it is not logged as an error.
        if (e !is CancellationException) {
          Logger.e(e,"Failed to store stickers as StickerImage to DB. Exception happened.")
          CompositeLogger.error(
            e,
            LogTag.STORE_CREATED_STICKER_USE_CASE_STORE_STICKER_IMAGES,
            "Failed to store stickers as StickerImage to DB. Exception happened.",
          )
        }
        throw e
      }
    }
  }

  /**
   * Each deletion has its own try, so one failed delete does not skip the rest, and a null path
   * means that copy was never made.
   */
  private fun deleteCopiedFiles(copyedStickerFiles: CopiedStickerFiles) {
    copyedStickerFiles.let { copiedStickerFiles ->
      copiedStickerFiles.imageFilePath?.let { imageFilePath ->
        try {
          File(imageFilePath).delete()
        } catch (e: Throwable) {
          Logger.warn(e, "Failed to delete copied sticker image file")
        }
      }
      copiedStickerFiles.projectFilePath?.let { projectFilePath ->
        val projectFile = File(projectFilePath)
        try {
          projectFile.delete()
        } catch (e: Throwable) {
          Logger.warn(e, "Failed to delete copied project file")
        }
        try {
          // Runs even if deleting the project file itself failed.
          stampFileManager.deleteProject(projectFile)
        } catch (e: Throwable) {
          Logger.warn(e, "Failed to delete copied project resources")
        }
      }
    }
  }

  /**
   * One sticker's input; the optional post processor receives the copied project file, not the
   * temporary one.
   */
  data class StickerToCreate(
    val stickerTempFile: File,
    val tempProjectFilePath: String,
    val stickerCreationSource: StickerCreationSource? = null,
    val projectOutputFilePostProcessor: (suspend (projectFile: File) -> Unit)? = null,
  )

  /**
   * A null path means that file was not copied, so deleteCopiedFiles has nothing to remove for it.
   */
  private data class CopiedStickerFiles(
    val imageFilePath: String? = null,
    val projectFilePath: String? = null,
  )
}
