package app.imageutil

import java.io.File
import java.io.IOException

/**
 * Creates a folder at the given [folderPath].
 *
 * @param folderPath The path where the folder should be created.
 * @throws IOException if the folder creation fails.
 */
fun createFolder(folderPath: String) {
    val folder = File(folderPath)

    // Any existing path passes, including one that is a plain file.
    if (!folder.exists()) {
        // The mkdirs result is ignored. Existence is checked again instead, so a folder made
        // concurrently also counts as success.
        folder.mkdirs() // Creates directories if they don't exist

        // If the folder still doesn't exist, creation failed
        if (!folder.exists()) {
            throw IOException("Failed to create folder: $folderPath")
        }
    }
}
