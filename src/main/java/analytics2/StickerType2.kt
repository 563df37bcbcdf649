/*
 * Sticker type parameter: key "sticker_type", value "static" or "animated".
 */
package analytics2

enum class StickerType2(
    private val stickerType: String,
) : EventParam {
    STATIC("static"),
    ANIMATED("animated"),
    ;

    override val key = "sticker_type"

    override val value: String
        get() = stickerType
}
