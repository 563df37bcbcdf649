/*
 * Control calls for something playable: stop, seek to a time, pause and resume.
 */
package app.overlay

interface Playback {
    fun stop()
    fun seekTo(time: Long)
    fun pause()
    fun resume()
}
