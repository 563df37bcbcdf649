/*
 * File helpers for deleting files with logging and locating a project's sibling resources folder.
 */
package app.extension

import logging.Logger2
import java.io.File

/**
 * Returns true only if the file existed and was deleted; a missing file gives false without
 * logging.
 */
fun File.deleteIfExists(): Boolean {
    if (exists()) {
        return delete().also {
            if (!it) {
                Logger2.log("Could not delete file $path")
            }
        }
    }
    return false
}

fun getResourcesDir(projectFile: File): File {
    return File(projectFile.parentFile, projectFile.nameWithoutExtension + ".resources")
}

/**
 * A best-effort attempt to delete this temporary file.
 */
fun File.deleteTempFile() {
    runCatching { check(!exists() || delete()) { "Failed to delete temporary file: $path" } }
        .onFailure { Logger2.error(it, "Failed to delete temporary file: $path") }
}
