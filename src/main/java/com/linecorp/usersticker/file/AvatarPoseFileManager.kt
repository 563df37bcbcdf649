package com.linecorp.usersticker.file

import java.io.File

/** Keeps the pose previews of each avatar in a folder of its own under [root], until the pose screen is done. */
class AvatarPoseFileManager(private val root: File) {

    fun savePosePreview(avatarId: String, stickerId: String, bytes: ByteArray): File =
        File(File(root, avatarId).apply { mkdirs() }, "$stickerId.png").apply { writeBytes(bytes) }

    fun deleteAvatarFiles(avatarId: String) {
        File(root, avatarId).deleteRecursively()
    }
}
