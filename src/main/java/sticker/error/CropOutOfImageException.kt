package sticker.error

/**
 * Thrown when a crop region lies wholly outside the image it should be cut from.
 */
class CropOutOfImageException : StickerRuntimeException()
