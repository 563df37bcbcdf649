package lanmetec

import java.io.File

/**
 * A deco-frame image: one bundled with the app, or a downloaded file.
 */
sealed class FrameImage {
    data class ResourceItem(val resId: Int) : FrameImage()

    data class FileItem(val file: File) : FrameImage()
}
