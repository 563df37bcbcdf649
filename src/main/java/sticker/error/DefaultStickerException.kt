/*
 * A StickerException with a null message, built without arguments.
 */
package sticker.error

class DefaultStickerException : StickerException(null)
