/*
 * Sets the bounding rect's horizontal insets, with the left inset taken from the rail's minimum
 * width and the right inset taken from the chosen offset.
 */
package editor.ui

import c5.d_2
import c5.h_2
import toolrail.getRailMinWidth

internal suspend fun ColorPickerBoundsEffect(
    hasActive: Boolean,
    editorVisible: Boolean,
    currentOffset: Float,
    maxOffset: Float,
    density: d_2,
    boundingRectState: BoundingRectState,
) {
    // With no active item the zero branch wins; otherwise editor visibility chooses between base
    // plus current offset and maxOffset.
    val horizontalOffset = when {
        !hasActive -> h_2.k(0)
        editorVisible -> h_2.k(baseOffset() + currentOffset)
        else -> maxOffset
    }
    boundingRectState.setInsets(
        BoundingRectState.HorizontalInset(
            left = density.Q1(getRailMinWidth()),
            right = density.Q1(horizontalOffset),
        )
    )
}
