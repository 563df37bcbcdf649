/*
 * Event parameter keyed "sticker_with_brush_count", giving the count as decimal text.
 */
package analytics2

class StickerWithBrushCountParam(
    private val stickerWithBrushCount: Int,
) : EventParam {
    override val key = "sticker_with_brush_count"

    override val value: String
        get() = stickerWithBrushCount.toString()
}
