/*
 * Resolves an ImageSource into the FrameImage used for overlays. Bundled sources become resource
 * items, file-backed sources become file items once the file is confirmed to exist, NoneSource
 * gives null, and remote or plain local sources throw GenericMessageException.
 */
package app.sticker.mapper

import app.errors.GenericMessageException
import app.errors.MessageException
import app.imagesource.ImageSource
import app.shape.toShapeKind
import lanmetec.FrameImage
import java.io.File

@Throws(MessageException::class, GenericMessageException::class)
fun ImageSource.resolveImageSource(defaultResId: Int): FrameImage? {
    // DefaultSource uses the resource id that the caller passes in, not anything carried by the
    // source itself.
    return when (val source = this) {
        is ImageSource.DefaultSource -> FrameImage.ResourceItem(defaultResId)
        is ImageSource.LocalObdeNexResource -> FrameImage.ResourceItem(source.resId)

        is ImageSource.ElleTo -> {
            // The uri string is used directly as a file path, and a missing file throws
            // MessageException.
            val file = File(source.uri)
            if (!file.exists()) {
                throw MessageException(message = "ObdeNex source file not found: ${source.uri}")
            }
            FrameImage.FileItem(file)
        }

        is ImageSource.ShapeSource ->
            FrameImage.ResourceItem(source.shapeMask.toShapeKind().mask)

        ImageSource.NoneSource -> null

        is ImageSource.RemoteSource -> throw GenericMessageException("Attempt to use remote image source: $this for Overlay")
        is ImageSource.LocalSource -> throw GenericMessageException("Attempt to use local image source: $this without obdenex info for Overlay")
    }
}
