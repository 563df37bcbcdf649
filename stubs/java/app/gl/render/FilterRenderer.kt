// A stand-in for the app's offscreen GL filter renderer (not in the tree), written from its one
// caller, video/decoder/CodecOutputSurface.kt. It does no GL work: it hands out texture ids and
// returns blank frames of the asked size.
package app.gl.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import com.linecorp.caldanor.filter.core.Filter
import java.util.concurrent.atomic.AtomicInteger

class FilterRenderer(
    private val context: Context,
    private val width: Int,
    private val height: Int,
    private val filters: List<Filter>,
) {

    private var released = false

    /**
     * A new id on each call, never 0 (GL's "no texture").
     */
    fun createTexture(): Int = nextTextureId.incrementAndGet()

    /**
     * Takes the frame the surface texture holds; this stand-in draws nothing.
     */
    fun drawFrame(surfaceTexture: SurfaceTexture, textureId: Int) {
        check(!released) { "FilterRenderer is released" }
    }

    /**
     * A blank (transparent) ARGB_8888 bitmap of the given size.
     */
    fun readPixels(width: Int, height: Int): Bitmap {
        check(!released) { "FilterRenderer is released" }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    fun release() {
        released = true
    }

    private companion object {
        val nextTextureId = AtomicInteger(0)
    }
}
