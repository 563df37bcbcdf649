package app.sticker.tempfile

import java.io.File

class RootCleaner(
    private val rootPath: String,
) {
    /**
     * Deletes the root folder and all its files
     */
    fun deleteRootFolder() {
        val folder = File(rootPath)
        // A missing root folder is skipped, so calling this again does nothing.
        if (folder.exists()) {
            folder.deleteRecursively()
        }
    }
}
