/*
 * A full-size empty Spacer that catches touches over the editor area and hands them to the
 * bounding-box handler. One pointer-input block runs the multi-touch transform detector with the
 * handler as its listener, and the other passes each tap's position to notifyTap.
 */
package app.editor.project

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import app.editor.touch.detectMultiTouchTransformGestures
import editor.ui.BoundingRectState

/**
 * Full-size gesture overlay for bounding box operations.
 *
 * Forwards multi-touch transform gestures and single taps to [handler].
 */
@Composable
fun EditorAreaGestureOverlay(
    handler: BoundingBoxGestureHandler,
    editorUiBoundingRectState: BoundingRectState,
    modifier: Modifier = Modifier
) {
    // The Spacer draws nothing and only carries the gesture modifiers. Both pointerInput blocks
    // are keyed on handler, so passing a different handler restarts both detectors.
    Spacer(
        modifier = modifier
            .pointerInput(handler) {
                // The density is read through a lambda, so each read takes the scale that the
                // bounding rect state holds at that moment, not the scale from the last
                // composition.
                detectMultiTouchTransformGestures(
                    listener = handler,
                    densityProvider = { editorUiBoundingRectState.getTransform().scale },
                )
            }
            .pointerInput(handler) {
                // Only the tap's offset is forwarded. Transforms go through the detector above.
                detectTapGestures { offset ->
                    handler.notifyTap(offset)
                }
            }
    )
}
