/*
 * Event parameter keyed "sticker_with_adjustment_count", giving the count as decimal text.
 */
package analytics2

class StickerWithAdjustmentCountParam(
    private val stickerWithAdjustmentCount: Int,
) : EventParam {
    override val key = "sticker_with_adjustment_count"

    override val value: String
        get() = stickerWithAdjustmentCount.toString()
}
