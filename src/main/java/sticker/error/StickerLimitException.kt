/*
 * Sticker error carrying stickerType, with a default message about exceeding the limit.
 */
package sticker.error

class StickerLimitException(
    val stickerType: String,
    message: String = "Could not create sticker exceed the limit"
) : StickerException(message)
