/*
 * Declares the sticker menu actions; each takes the sticker and a nullable project type, which
 * DefaultSeldaNexHandler turns into the media type for its analytics events.
 */
package app.seldanex

import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.StickerImage

interface SeldaNexHandler {
    fun openEditor(stickerImage: StickerImage, projectBaseType: ProjectBaseType?)
    fun duplicateSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?)
    /**
     * Unlike the other actions, editSticker takes projectFileUrl first and the sticker last.
     */
    fun editSticker(
        projectFileUrl: String,
        projectBaseType: ProjectBaseType?,
        stickerImage: StickerImage,
    )

    fun saveSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?)
    fun shareSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?)
    fun moveSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?)
    fun deleteSticker(stickerImage: StickerImage, projectBaseType: ProjectBaseType?)
}
