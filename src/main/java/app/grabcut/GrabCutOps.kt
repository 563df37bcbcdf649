package app.grabcut

import java.io.File

/**
 * File operations for the resources a project keeps beside its project file (source image,
 * cut-out masks and other intermediate images).
 */
object GrabCutOps {

    /**
     * Removes the resources directory with everything in it. A missing directory is left as it
     * is; returns false only when something could not be deleted.
     */
    fun deleteResources(resourcesDir: File): Boolean {
        if (!resourcesDir.exists()) {
            return true
        }
        return resourcesDir.deleteRecursively()
    }
}
