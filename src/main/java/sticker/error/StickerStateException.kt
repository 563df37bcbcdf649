/*
 * Runtime sticker error with no message, outside the sealed StickerException hierarchy.
 */
package sticker.error

class StickerStateException: StickerRuntimeException()
