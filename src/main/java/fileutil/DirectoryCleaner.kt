package fileutil

import java.io.File
import java.io.IOException

/** Empties a folder: everything in it is deleted, the folder itself stays. */
object DirectoryCleaner {
    @Throws(IOException::class)
    fun clean(directory: File) {
        directory.listFiles()?.forEach { child ->
            if (!child.deleteRecursively()) throw IOException("cannot delete $child")
        }
    }
}
