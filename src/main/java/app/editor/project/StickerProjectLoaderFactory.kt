/*
 * Creates a StickerProjectLoader, exposed only through the StickerImageConverter interface.
 */
package app.editor.project

import app.project.store.StickerImageConverter

/**
 * [StickerProjectLoader]を生成する。
 */
fun createStickerProjectLoader(): StickerImageConverter {
    return StickerProjectLoader()
}
