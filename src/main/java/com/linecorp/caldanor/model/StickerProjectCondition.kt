/*
 * Models a sticker project's condition as a closed set of cases, each holding the sticker image
 * and, where known, its project base type. Because the class is sealed, code can match on it
 * exhaustively without an else branch.
 */
package com.linecorp.caldanor.model

import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import app.mediapermission.PermissionResult

sealed class StickerProjectCondition {

    abstract val stickerImage: StickerImage
    /**
     * Nullable at this level; BaseSourceNotExist, BaseSourceUnknownStatus and Good narrow it to
     * non-null.
     */
    abstract val projectBaseType: ProjectBaseType?

    data class BaseSourceNotExist(
        override val stickerImage: StickerImage,
        override val projectBaseType: ProjectBaseType,
    ) : StickerProjectCondition()

    data class BaseSourceUnknownStatus(
        override val stickerImage: StickerImage,
        override val projectBaseType: ProjectBaseType,
        val hasRequestedPermission: Boolean,
        val permissionResult: PermissionResult,
        val projectEditable: Boolean,
    ) : StickerProjectCondition()

    data class StickerImageNotExist(
        override val stickerImage: StickerImage,
        override val projectBaseType: ProjectBaseType?,
    ) : StickerProjectCondition()

    /**
     * The base type defaults to null, so this case can be built from the image alone.
     */
    data class ProjectFileCorrupted(
        override val stickerImage: StickerImage,
        override val projectBaseType: ProjectBaseType? = null,
    ) : StickerProjectCondition()

    data class Good(
        override val stickerImage: StickerImage,
        override val projectBaseType: ProjectBaseType,
    ) : StickerProjectCondition()
}
