/*
 * Distinguishes whether a sticker's media comes from an image or a video.
 */
package com.linecorp.caldanor.model

enum class StickerMediaSource {
    IMAGE, VIDEO
}
