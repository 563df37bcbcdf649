/*
 * Prefixes a sticker id to form its name, so id 42 gives lcsSticker_42.
 */
package app.config

object StickerNames {
    fun toStickerName(stickerId: Long): String {
        return "lcsSticker_$stickerId"
    }
}
