/*
 * Reads events in an endless loop and dismisses the color picker when it is visible and
 * viewportRect.f returns false for the event.
 */
package editor.ui

import a4.c_2
import colorpicker.ColorPickerState
import n3.h_2
import p1.w1_2

internal suspend fun c_2.DismissColorPickerEffect(
    viewportRect: h_2?,
    colorPickerState: ColorPickerState,
) {
    while (true) {
        val event = w1_2.f(this, false)
        // A null rect skips dismissal, but the loop keeps reading events.
        if (viewportRect != null) {
            val isColorPickerEvent = colorPickerState.isVisible() && !viewportRect.f(event.h())
            if (isColorPickerEvent) {
                colorPickerState.dismiss()
            }
        }
    }
}
