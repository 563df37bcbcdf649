/*
 * Wraps the request to open the custom gallery for static stickers as a no-argument function, so
 * it can be used wherever a () -> Unit is expected.
 */
package caldanor.compose.ui

import com.linecorp.caldanor.model.StickerType
import app.camera.DebugToolActions

internal class OpenStaticGalleryAction(private val actions: DebugToolActions) : () -> Unit {
    fun launchStaticGallery() {
        actions.openCustomGallery(StickerType.STATIC)
    }

    override fun invoke() = launchStaticGallery()
}
