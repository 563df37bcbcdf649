/*
 * Sorts a sticker image into a StickerProjectCondition, which tells callers whether the image and
 * the media its project was built from are still usable. validate first resolves the project base,
 * then checks in a fixed order: missing image file, empty project, and then the base media source.
 * Source checks go through three getBaseMediaSourceStatus overloads, chosen by the ProjectBaseType
 * subtype. File reads through the converter or stampFileManager run on ioDispatcher.
 */
package com.linecorp.caldanor.model

import app.camera.FeatureFlags
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.mediapermission.PermissionResult
import app.project.ProjectBaseResult
import app.project.store.StickerImageConverter
import app.sticker.tempfile.StickerMakerStore

class StickerProjectConditionValidator(
    private val editorProjectValidator: StickerImageConverter,
    private val stampFileManager: StickerMakerStore,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * stickerImage의 상태를 확인
     */
    suspend fun validate(
        stickerImage: StickerImage,
        permissionResult: PermissionResult,
        hasRequestedPermission: Boolean,
    ): StickerProjectCondition {

        // The project is resolved before the image check so that a StickerImageNotExist result can
        // still carry the base type when resolution succeeded.
        val projectBase: ProjectBaseResult = validateProject(stickerImage)

        if (!stickerImage.isImageExist()) {
            val projectBaseType = (projectBase as? ProjectBaseResult.Success)?.projectBaseType
            return StickerProjectCondition.StickerImageNotExist(stickerImage, projectBaseType)
        }

        // Only reached when the image file exists, so an Empty result here is reported as a
        // corrupted project file.
        if (projectBase == ProjectBaseResult.Empty) {
            return StickerProjectCondition.ProjectFileCorrupted(stickerImage)
        }

        if (projectBase is ProjectBaseResult.Success) {

            val projectBaseType: ProjectBaseType = projectBase.projectBaseType

            // 상태 파악한 후 분류
            return when (val status = getBaseMediaSourceStatus(projectBaseType, permissionResult)) {
                is BaseMediaSourceStatus.Exist -> {
                    StickerProjectCondition.Good(stickerImage, projectBaseType)
                }

                is BaseMediaSourceStatus.NotExist -> {
                    StickerProjectCondition.BaseSourceNotExist(stickerImage, projectBaseType)
                }

                is BaseMediaSourceStatus.Unknown -> {
                    // projectEditable is false when every permission is denied and true otherwise.
                    StickerProjectCondition.BaseSourceUnknownStatus(
                        stickerImage = stickerImage,
                        projectBaseType = projectBaseType,
                        hasRequestedPermission = hasRequestedPermission,
                        permissionResult = permissionResult,
                        projectEditable = status.projectEditable
                    )
                }
            }
        }

        // Any ProjectBaseResult that is neither Success nor Empty ends here as an exception, not
        // as a condition.
        throw NoWhenBranchMatchedException()
    }

    private suspend fun validateProject(stickerImage: StickerImage): ProjectBaseResult {
        return withContext(ioDispatcher) {
            // For example, a STATIC sticker with an empty projectUrl becomes a SingleImage built
            // from its imageFileUri without calling the converter. An ANIMATION sticker always
            // goes through convertStickerImage.
            if (stickerImage.stickerType == StickerType.STATIC &&
                (!FeatureFlags.projectEditingEnabled || stickerImage.projectUrl.isEmpty())) {
                    ProjectBaseResult.Success(
                        projectBaseType = ProjectBaseType.Image.SingleImage(
                            imageUri = stickerImage.imageFileUri,
                            creationSource = stickerImage.creationSource,
                        )
                    )
                } else {
                editorProjectValidator.convertStickerImage(stickerImage)
            }
        }
    }

    /**
     * Each branch smart-casts to a subtype and picks the matching overload. An Empty base has no
     * source to check, so it counts as present.
     */
    private suspend fun getBaseMediaSourceStatus(
        projectBaseType: ProjectBaseType,
        permissionResult: PermissionResult,
    ): BaseMediaSourceStatus {
        return when (projectBaseType) {
            is ProjectBaseType.Image -> getBaseMediaSourceStatus(projectBaseType, permissionResult)
            is ProjectBaseType.Video -> getBaseMediaSourceStatus(projectBaseType, permissionResult)
            is ProjectBaseType.Empty -> BaseMediaSourceStatus.Exist
        }
    }

    private suspend fun getBaseMediaSourceStatus(
        projectBaseType: ProjectBaseType.Image,
        permissionResult: PermissionResult,
    ): BaseMediaSourceStatus {

        // Image bases other than SingleImage are not read from disk. Their status is Unknown, and
        // they are editable only if not all permissions are denied.
        if (projectBaseType !is ProjectBaseType.Image.SingleImage) {
            return if (permissionResult.isAllDenied) {
                BaseMediaSourceStatus.Unknown(false)
            } else {
                BaseMediaSourceStatus.Unknown(true)
            }
        }

        // With project editing disabled the source is not read, so a single image always counts as
        // present.
        if (!FeatureFlags.projectEditingEnabled) return BaseMediaSourceStatus.Exist

        // A failed check counts as a missing source; cancellation is passed on.
        val isSourceExist: Boolean = try {
            withContext(ioDispatcher) {
                stampFileManager.isSourceReadable(projectBaseType.imageUri)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        return if (isSourceExist) {
            BaseMediaSourceStatus.Exist
        } else {
            BaseMediaSourceStatus.NotExist
        }
    }

    private suspend fun getBaseMediaSourceStatus(
        projectBaseType: ProjectBaseType.Video,
        permissionResult: PermissionResult,
    ): BaseMediaSourceStatus {
        // When every permission is denied the file is not touched, and the result is Unknown and
        // not editable.
        return if (permissionResult.isAllDenied) {
            BaseMediaSourceStatus.Unknown(false)
        } else {
            try {
                val exist: Boolean = withContext(ioDispatcher) {
                    stampFileManager.isSourceReadable(projectBaseType.videoUri)
                }
                if (exist) {
                    BaseMediaSourceStatus.Exist
                } else {
                    BaseMediaSourceStatus.NotExist
                }
            } catch (securityException: SecurityException) {
                BaseMediaSourceStatus.Unknown(false)
            } catch (illegalStateException: IllegalStateException) {
                BaseMediaSourceStatus.Unknown(false)
            }
        }
    }
}
