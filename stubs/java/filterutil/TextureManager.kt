// A stand-in for the texture helper of the app's OpenGL image-filter library (not in the tree),
// written from its caller, image/filter/view/FilterRenderer.kt: it hands out texture ids for
// uploaded bitmaps and forgets deleted ones; there is no GL context on this machine.
package filterutil

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicInteger

object TextureManager {
    private val nextId = AtomicInteger()
    private val textures = mutableMapOf<Int, Bitmap>()

    /** Uploads [bitmap] into the texture [textureId], or into a new one when it is -1. */
    fun uploadBitmap(bitmap: Bitmap, textureId: Int): Int {
        val id = if (textureId == -1) nextId.incrementAndGet() else textureId
        synchronized(textures) { textures[id] = bitmap }
        return id
    }

    fun deleteTexture(textureId: Int) {
        synchronized(textures) { textures.remove(textureId) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun setTextureParameters(target: Int, minFilter: Int, magFilter: Int) {}
}
