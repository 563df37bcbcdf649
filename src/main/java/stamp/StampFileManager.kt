package stamp

import java.io.File

/**
 * The folder's sticker image files, as the photo editor's sticker tool reads them: they lie in the
 * app's own storage already, so there is nothing to set up or reload.
 */
class StampFileManager {
    fun initialize() = Unit

    fun refresh() = Unit

    /** The file of a sticker image, when it is on this device. */
    fun getLocalFilePath(imageUrl: String): String? = imageUrl.takeIf { File(it).isFile }
}
