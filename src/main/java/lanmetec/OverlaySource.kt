/*
 * Pairs a required mask FrameImage with an optional frame; the empty companion lets extensions be
 * declared on the type.
 */
package lanmetec

data class OverlaySource(
    val frame: FrameImage?,
    val mask: FrameImage,
) {
    companion object
}
