/*
 * Open unchecked base with no message; StickerStateException extends it.
 */
package sticker.error

open class StickerRuntimeException : RuntimeException()
