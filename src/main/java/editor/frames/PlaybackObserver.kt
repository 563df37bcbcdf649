/*
 * Declares listener methods for playback state changes (play, pause, stop, completion), source or
 * item switches, duration updates and jumps between segment indexes.
 */
package editor.frames

import android.net.Uri

/**
 * Callbacks for playback events.
 */
interface PlaybackObserver {
    fun onSegmentSkipped(
        fromIndex: Int,
        toIndex: Int,
        playbackTime: Long,
    )

    fun onPlay()

    fun onPause()

    fun onStop()

    fun onSourceChanged(
        uri: Uri,
        playbackTime: Long,
    )

    fun onItemChanged(
        index: Int,
        uri: Uri,
        playbackTime: Long,
    )

    fun onDurationChanged(duration: Long)

    fun onComplete()
}
