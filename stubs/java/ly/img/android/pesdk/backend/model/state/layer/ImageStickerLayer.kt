// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model.state.layer

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/** A sticker layer: its asset and where its centre lies on the image (0..1). */
class ImageStickerLayer(val asset: ImageStickerAsset) : AbsLayerSettings() {
    var x = 0.5f
    var y = 0.5f
}
