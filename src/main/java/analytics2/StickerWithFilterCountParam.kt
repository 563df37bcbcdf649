/*
 * Event parameter keyed "sticker_with_filter_count", giving the count as decimal text.
 */
package analytics2

class StickerWithFilterCountParam(
    private val stickerWithFilterCount: Int,
) : EventParam {
    override val key = "sticker_with_filter_count"

    override val value: String
        get() = stickerWithFilterCount.toString()
}
