/*
 * Sends an image count as decimal text under key "image_count".
 */
package analytics2

class ImageCountParam(private val imageCount: Int): EventParam {
    override val key: String = "image_count"
    override val value: String = imageCount.toString()
}
