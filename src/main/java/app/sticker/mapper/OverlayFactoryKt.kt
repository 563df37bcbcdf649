/*
 * Builds an OverlaySource from an optional frame source and a required mask source. Both are
 * resolved through resolveImageSource with caller-supplied defaults.
 */
package app.sticker.mapper

import app.errors.GenericMessageException
import app.imagesource.ImageSource
import app.overlay.OverlayDefaults
import lanmetec.OverlaySource
import logging.Logger2

fun OverlaySource.Companion.createOverlay(
    frameSource: ImageSource?,
    maskSource: ImageSource,
    defaultFrameResId: Int = OverlayDefaults.defaultFrameResId,
    defaultMaskResId: Int = OverlayDefaults.defaultMaskResId,
): OverlaySource {
    // A null frameSource skips resolution entirely, and NoneSource also resolves to null, so
    // either one leaves the overlay without a frame.
    val frame = frameSource?.resolveImageSource(defaultResId = defaultFrameResId)
    val mask = maskSource.resolveImageSource(defaultResId = defaultMaskResId)
    // Of the sources that resolve, only NoneSource gives null, so a NoneSource mask is logged and
    // then thrown.
    if (mask == null) {
        val message = "No mask source is valid for $maskSource"
        Logger2.d(message)
        throw GenericMessageException(message)
    }
    return OverlaySource(frame, mask)
}
