// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.backend.model

data class ImageSize(val width: Int, val height: Int) {
    fun isZero() = width == 0 || height == 0
}
