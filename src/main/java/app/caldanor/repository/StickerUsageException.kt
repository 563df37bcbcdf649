package app.caldanor.repository

/**
 * Thrown by the deco sticker repository to abort a sync after a bad request.
 */
internal class StickerUsageException : RuntimeException()
