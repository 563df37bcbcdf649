package video.decoder

/**
 * Told by [VideoDecoder] when the decoder has reached the end of the stream.
 */
interface EndOfStreamListener {
    fun onEndOfStream()
}
