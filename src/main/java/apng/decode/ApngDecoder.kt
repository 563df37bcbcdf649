package apng.decode

import com.github.penfeizhou.animation.apng.decode.APNGDecoder
import com.github.penfeizhou.animation.apng.io.APNGReader
import com.github.penfeizhou.animation.apng.io.APNGWriter
import com.github.penfeizhou.animation.decode.Frame
import com.github.penfeizhou.animation.decode.FrameSeqDecoder
import com.github.penfeizhou.animation.loader.Loader

/**
 * The APNG decoder that ApngFrameDecoder steps frame by frame: the library's APNGDecoder, with the
 * frame list and loop count it keeps protected opened to that caller.
 */
class ApngDecoder(
    loader: Loader,
    renderListener: FrameSeqDecoder.RenderListener,
) : APNGDecoder(loader, renderListener) {

    /** The parsed frames, in play order; empty until read and again after stop(). */
    fun frames(): List<Frame<APNGReader, APNGWriter>> = frames

    /** Reads the frames: getBounds() parses the source on the decoder's worker thread the first time. */
    fun loadFrames() {
        getBounds()
    }

    /** The frames that can still be rendered: all of them while the frame buffer is held, none after stop(). */
    fun pendingFrames(): List<Frame<APNGReader, APNGWriter>> = if (frameBuffer != null) frames else emptyList()

    /** The number of plays the file asks for (acTL num_plays); 0 means forever. */
    public override fun getLoopCount(): Int = super.getLoopCount()
}
