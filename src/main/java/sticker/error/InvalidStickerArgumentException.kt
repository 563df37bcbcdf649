/*
 * Signals a bad sticker argument; it extends IllegalArgumentException, not StickerException.
 */
package sticker.error

class InvalidStickerArgumentException(message: String) : IllegalArgumentException(message)
