/*
 * Pauses the overlay while the play button is showing and resumes it otherwise; if there is no
 * overlay, it does nothing.
 */
package mivodex

import androidx.compose.runtime.MutableState
import obdenex.ui.widget.OverlayView

class PlaybackToggleCoroutine(
    private val overlayView: OverlayView?,
    private val playButtonShown: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (playButtonShown.value) {
            overlayView?.pause()
        } else {
            overlayView?.resume()
        }
    }
}
