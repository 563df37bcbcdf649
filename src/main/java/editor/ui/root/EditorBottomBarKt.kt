/*
 * Builds the editor's bottom bar. The main tool bar is always drawn, and when callbacks are given,
 * an image-focus bar is laid over it while the focus is on one image or on all images. The Box
 * takes its minimum intrinsic height, so the overlay, which fills the box, matches the main bar's
 * height.
 */
package editor.ui.root

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import app.editor.EditorFocus
import app.editor.EditorMode
import editor.state.isNotFilter

@Composable
fun editorBottomBar(
    editorState: EditorFocus,
    proceedToState: (EditorFocus) -> Unit,
    callbacks: ToolRailCallbacks?,
    editorMainToolActionHandler: EditorMainToolActionHandler,
    editorMode: EditorMode,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.height(IntrinsicSize.Min)) {
        // The tool bar is enabled only while editorState.isNotFilter() holds, but it stays visible
        // in every focus.
        EditorMainToolBottomBar(
            enabled = editorState.isNotFilter(),
            editorMode = editorMode,
            editorMainToolActionHandler = editorMainToolActionHandler,
            editorState = editorState,
        )
        // Floating tool area
        if (callbacks != null) {
            // Switching focus away from ImageFocus or AllImagesFocus plays the exit animation, a
            // slide down combined with a fade, before the overlay is removed.
            AnimatedVisibility(
                visible = editorState is EditorFocus.ImageFocus || editorState is EditorFocus.AllImagesFocus,
                modifier = Modifier.fillMaxSize(),
                enter = createEnterTransition(),
                exit = createExitTransition() + fadeOut(),
                label = "EditorImageFocusBottomBar",
            ) {
                // Keying remember on proceedToState keeps the same onClose lambda across
                // recompositions until the callback itself changes.
                ImageFocusBottomBar(
                    editorState = editorState,
                    actionHandler = callbacks,
                    onClose = remember(proceedToState) { { requestDefaultState(proceedToState) } },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Closing returns to a RootFocus with focusActive set to false, rather than to the focus that came
 * before.
 */
private fun requestDefaultState(proceedToState: (EditorFocus) -> Unit) {
    proceedToState(
        EditorFocus.RootFocus(
            focusActive = false,
        ),
    )
}

/**
 * With initialOffsetY of it / 2, a 120 px bar starts 60 px below its place and springs up to 0 at
 * stiffness 400.
 */
private fun createEnterTransition(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(
        stiffness = 400f,
        visibilityThreshold = IntOffset.VisibilityThreshold,
    ),
    initialOffsetY: (Int) -> Int = { it / 2 },
): EnterTransition = slideInVertically(
    animationSpec = animationSpec,
    initialOffsetY = initialOffsetY,
)

/**
 * This mirrors the enter transition: the bar slides down to half its height.
 */
private fun createExitTransition(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(
        stiffness = 400f,
        visibilityThreshold = IntOffset.VisibilityThreshold,
    ),
    targetOffsetY: (Int) -> Int = { it / 2 },
): ExitTransition = slideOutVertically(
    animationSpec = animationSpec,
    targetOffsetY = targetOffsetY,
)
