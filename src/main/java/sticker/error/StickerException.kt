/*
 * Sealed base for sticker errors; its subclasses must share its package and module.
 */
package sticker.error

sealed class StickerException(
    message: String?
) : Exception(message)
