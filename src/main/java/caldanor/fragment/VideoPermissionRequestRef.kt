/*
 * Function object that passes a sticker image to the fragment's video access permission request.
 * It can be used wherever a (StickerImage) -> Unit is expected.
 */
package caldanor.fragment

import com.linecorp.caldanor.model.StickerImage

internal class VideoPermissionRequestRef(
    private val fragment: StickerListFragment,
) : (StickerImage) -> Unit {
    fun requestVideoPermission(image: StickerImage) {
        fragment.requestAccessVideoPermission(image)
    }

    override fun invoke(image: StickerImage) {
        requestVideoPermission(image)
    }
}
