/*
 * Event parameter keyed "sticker_count", giving the count as decimal text, for example "3".
 */
package analytics2

class StickerCountParam(
    private val stickerCount: Int,
) : EventParam {
    override val key = "sticker_count"

    override val value: String
        get() = stickerCount.toString()
}
