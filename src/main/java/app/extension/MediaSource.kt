package app.extension

import analytics2.MediaType2
import com.linecorp.caldanor.model.StickerMediaSource

/**
 * Exhaustive mapping to the analytics media type, so a new source value breaks compilation here.
 */
fun StickerMediaSource.toMediaSourceType(): MediaType2 = when (this) {
    StickerMediaSource.IMAGE -> MediaType2.IMAGE
    StickerMediaSource.VIDEO -> MediaType2.VIDEO
}
