/*
 * Mirrors a SeekBar into SliderState. Every progress change, whether it comes from the user or
 * from code, is copied into the state, and dragging is true only between touch start and touch
 * stop.
 */
package app.ui.component

import android.widget.SeekBar

internal class SliderSeekBarListener(
    private val sliderState: SliderState,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        sliderState.progress = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        sliderState.dragging = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        sliderState.dragging = false
    }
}
