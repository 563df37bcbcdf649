// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model.state.layer

import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/** A text layer: its text and look, and where it lies on the image (0..1). */
class TextLayerSettings(val config: TextStickerConfig) : AbsLayerSettings() {
    var x = 0.5f
    var y = 0.5f
    var rotation = 0f
    var flippedHorizontally = false
    var flippedVertically = false

    fun E1(): TextStickerConfig = config
    fun textConfig(): TextStickerConfig = config
    fun updateTextLayer() = updateLayer()
    fun setStickerRotation(angle: Float) { rotation = angle }
    fun flipHorizontal() { flippedHorizontally = !flippedHorizontally }
    fun flipVertical() { flippedVertically = !flippedVertically }
}
