package ly.img.android.pesdk.backend.decoder.video

import android.view.Surface

import java.io.IOException

import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * This is simple class that pulls a specific frame of a [VideoSource]
 * onto a [Surface].
 * To work with it call [setFrame].
 */
open class VideoFrameDecoder(val surface: Surface) {
    @Throws(IOException::class)
    fun setFrame(position: Long, videoSource: VideoSource) {
        doExtract(surface, videoSource, position)
    }

    companion object {
        /**
         * Routes the source to the surface and pulls the frame at the given position.
         */
        @Throws(IOException::class)
        private fun doExtract(surface: Surface, source: VideoSource, position: Long) {
            // The source must point at this surface before pulling, because the pulled frame is
            // drawn to whatever surface the source holds.
            source.surface = surface
            // The callback does nothing, because the frame reaches the surface through the source
            // itself.
            source.pullNextFrame(position) {
                // already pushed to the surface
            }
        }
    }
}
