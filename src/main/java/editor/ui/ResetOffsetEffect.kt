/*
 * Replaces the bounding rect's insets with a HorizontalInset built from its default values.
 */
package editor.ui

internal suspend inline fun ResetOffsetEffect(
    boundingRectState: BoundingRectState,
) {
    return boundingRectState.setInsets(
        BoundingRectState.HorizontalInset()
    )
}
