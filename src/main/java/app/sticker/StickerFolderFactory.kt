/*
 * Wraps a sticker folder path in a new FontStorage on each createFolder call.
 */
package app.sticker

import font.FontStorage

class StickerFolderFactory {

    fun createFolder(stickerFolderPath: String): FontStorage {
        return FontStorage(stickerFolderPath)
    }
}
