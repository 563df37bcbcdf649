package app.sticker.factory

import app.framecache.ObdeNexCache

class StickerFolderFactory {
    /**
     * Each call builds a new ObdeNexCache; nothing is cached or reused.
     */
    fun create(stickerFolderPath: String): ObdeNexCache {
        return ObdeNexCache(stickerFolderPath)
    }
}
