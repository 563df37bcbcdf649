package app.caldanor.repository

/**
 * Private to this file, so only code here can throw it.
 */
private class StickerUsageException : RuntimeException()
