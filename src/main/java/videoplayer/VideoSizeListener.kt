package videoplayer

interface VideoSizeListener {
    /**
     * VideoPlayerController calls this only when both width and height are positive.
     */
    fun onVideoSizeChanged(width: Int, height: Int)
}
