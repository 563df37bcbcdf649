/*
 * Lists three playback states, with None for neither playing nor paused.
 */
package caldanor.compose.ui

enum class PlayState {
    Play,
    Pause,
    None,
}
