// A stand-in for the GL helpers of the app's OpenGL video library (not in the tree), written from
// its callers (nortarex/GpuPlayerRenderer, gl/framebuffer/FramebufferObject); there is no GL
// context on this machine, so they have nothing to act on.
package filterutil

object GlUtils {
    @Suppress("UNUSED_PARAMETER")
    fun setTextureParameters(target: Int, minFilter: Int, magFilter: Int) {}

    @Suppress("UNUSED_PARAMETER")
    fun deleteTexture(textureId: Int) {}
}
