package app.sticker.usecase

import app.campaign.StickerImageRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.sticker.tempfile.StickerMakerStore
import com.linecorp.caldanor.model.StickerImage
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.Logger2

class UpdateStickerUseCase(
    private val ioDispatcher: CoroutineDispatcher,
    private val realmDispatcher: CoroutineDispatcher,
    private val imageRepository: StickerImageRepository,
    private val stampFileManager: StickerMakerStore,
    private val appEventBus: AppEventBus
) {
    /**
     * Each deletion is wrapped on its own so one failure doesn't skip the rest. Errors are only
     * logged, so the exception that triggered cleanup is the one that propagates.
     */
    private fun deleteCopiedFiles(stickerImageFilePath: String?, projectFilePath: String?) {
        if (stickerImageFilePath != null) {
            kotlin.runCatching {
                File(stickerImageFilePath).delete()
            }.onFailure {
                Logger2.e(it, "Failed to delete copied sticker image file")
            }
        }
        if (projectFilePath != null) {
            val projectFile = File(projectFilePath)

            kotlin.runCatching {
                projectFile.delete()
            }.onFailure {
                Logger2.e(it, "Failed to delete copied project file")
            }

            // Deleting the project file alone is not enough; the store also removes its resources.
            kotlin.runCatching {
                stampFileManager.deleteProject(projectFile)
            }.onFailure {
                Logger2.e(it, "Failed to delete copied project resources")
            }
        }
    }

    /**
     * Update an image (sticker).
     *
     * Start a series of action to edit an image (sticker) following below steps.
     *
     * - Copy passed file and project.
     * - Call @param[block] with file of the copied project (options).
     * - Save updated [StickerImage].
     *
     * @param file [File] Created image for sticker
     * @param image [StickerImage] Data instance of image (sticker).
     * @param projectPath [String] Path of edited project for sticker.
     * @param block [(suspend (File) -> Unit)?] Block to execute with a copied project file instance (options).
     */
    suspend operator fun invoke(
        file: File,
        image: StickerImage,
        projectPath: String,
        block: (suspend (File) -> Unit)? = null
    ) {
        withContext(ioDispatcher) {
            var stickerImageFilePath: String? = null
            var projectFilePath: String? = null
            // Each path is set right after its copy succeeds, so a failure deletes only files that
            // were actually copied. A null path means that copy never happened.
            try {
                // Copy files.
                val newImageFile = stampFileManager.copyStamp(file)
                stickerImageFilePath = newImageFile
                val newProjectFile = stampFileManager.copyProjectOutputFile(File(projectPath))
                projectFilePath = newProjectFile

                // Execute with internal copied project file. (options)
                block?.invoke(File(newProjectFile))

                // Save the updated image on the realm dispatcher.
                val editedImage = withContext(realmDispatcher) {
                    // The record points at the copies, not the caller's files.
                    imageRepository.saveStickerImage(
                        image.copy(
                            imageUrl = newImageFile,
                            projectUrl = newProjectFile
                        )
                    ).await()
                }

                // Send updated event.
                appEventBus.send(StickerEvent.StickerImageUpdated(editedImage))
            } catch (e: Exception) {
                // If error has occured, then delete copied files.
                deleteCopiedFiles(
                    stickerImageFilePath = stickerImageFilePath,
                    projectFilePath = projectFilePath
                )

                // Rethrown after cleanup so the caller still sees the failure. Cancellation is
                // also an Exception here, so a cancelled call removes its copies too.
                throw e
            }
        }
    }
}
