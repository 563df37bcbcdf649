/*
 * Builds toolbar items from ObdeNex models, taking the mask and frame files from the cache by id,
 * and turns a toolbar item back into an OverlaySource of resource or file images.
 */
package app.obdenex.overlay

import app.framecache.ObdeNexCache
import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import lanmetec.FrameImage
import lanmetec.OverlaySource
import java.io.File

internal fun ObdeNex.toToolBarItem(obdeNexFileManager: ObdeNexCache) = ObdeNexToolBarItem(
    id,
    name,
    obdeNexFileManager.fileFor(id, ObdeNexCache.FrameType.MASK),
    obdeNexFileManager.fileFor(id, ObdeNexCache.FrameType.FRAME),
    faceLocation?.toRect()
)

internal fun ObdeNexToolBarItem.isFileSource() = frame is File && mask is File

internal fun ObdeNexToolBarItem.isResSource() = frame is Int && mask is Int

/**
 * Resource ids are checked first. When frame and mask differ in kind, such as an Int frame with a
 * File mask, the result is null.
 */
internal fun ObdeNexToolBarItem.toSource(): OverlaySource? = when {
    isResSource() -> OverlaySource(
        frame = FrameImage.ResourceItem(frame as Int),
        mask = FrameImage.ResourceItem(mask as Int)
    )

    isFileSource() -> OverlaySource(
        frame = FrameImage.FileItem(frame as File),
        mask = FrameImage.FileItem(mask as File)
    )

    else -> null
}
