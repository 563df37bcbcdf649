/*
 * Draws a tutorial overlay on top of the editor and shows one screen for each EditorFocus.Panel
 * value, crossfading between them as the panel changes. StaticEditorTutorial derives a tutorial
 * rect state from editorUiBoundingRectState and draws nothing while that state is null. Most
 * screens place a looping Lottie animation and a tooltip using those rects. When isPhotoFlow is
 * set, the scale/rotate step is added and the later step numbers move up by one. Finish and Next
 * taps go to the caller's callbacks.
 */
package ui.tutorial

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import compose.extension.dpToPx
import editor.ui.BoundingRectState
import editor.R
import app.editor.EditorFocus
import kotlin.math.roundToInt

@Composable
fun StaticEditorTutorial(
    tutorialState: EditorFocus.Panel,
    editorUiBoundingRectState: BoundingRectState,
    isPhotoFlow: Boolean,
    onFinishClick: (Boolean) -> Unit,
    onNextClick: () -> Unit,
) {
    // derivedStateOf re-runs create whenever snapshot state read inside it changes. It triggers
    // recomposition only when the result itself changes, not on every rect update.
    val tutorialBoundingRectState by remember {
        derivedStateOf { EditorUiBoundingRectStateForTutorial.create(editorUiBoundingRectState) }
    }
    // A property read through a delegate cannot be smart-cast, so it is copied into a local val
    // before the null check.
    val boundingRectStateForTutorial = tutorialBoundingRectState
    if (boundingRectStateForTutorial != null) {
        // In the photo flow scale/rotate is step 2, so undo, reorder and save each move one step
        // later. For example, undo shows "3/5" in the photo flow and "2/4" otherwise.
        val totalSteps = if (isPhotoFlow) 5 else 4
        val scaleStep = if (isPhotoFlow) 2 else 1
        val undoStep = if (isPhotoFlow) 3 else 2
        val reorderLayerStep = if (isPhotoFlow) 4 else 3
        val saveStep = if (isPhotoFlow) 5 else 4
        // Only the closing NonePanel screen dims the editor; the step screens leave it visible so
        // the highlighted controls can be seen.
        val backgroundColor =
            if (tutorialState == EditorFocus.Panel.NonePanel) {
                Color.Black.copy(alpha = 0.6f)
            } else {
                Color.Transparent
            }
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = backgroundColor,
        ) {
            // While a fade runs, `it` can be either the outgoing or the incoming panel, so each
            // branch must still render correctly with the current rects.
            Crossfade(
                targetState = tutorialState,
                content = {
                    when (it) {
                        // The step label, such as "4/5", is formatted into the string resource, so
                        // the resource must accept one string argument.
                        EditorFocus.Panel.ReorderLayerPanel -> {
                            TapElementTutorial(
                                text =
                                    stringResource(
                                        R.string.static_editor_tutorial_reorder_layers,
                                        reorderLayerStep.toString() + "/" + totalSteps,
                                    ),
                                textAlignment = Alignment.Start,
                                elementBoundingRect = boundingRectStateForTutorial.adjustLayerOrderButtonRect,
                                rootLayoutBoundingRect = boundingRectStateForTutorial.rootLayoutRect,
                                onFinish = { onFinishClick(true) },
                                onNext = onNextClick,
                            )
                        }
                        // Centre alignment makes TapElementTutorial shift the whole column onto
                        // the undo/redo buttons instead of clamping the tooltip.
                        EditorFocus.Panel.UndoRedoPanel -> {
                            TapElementTutorial(
                                text =
                                    stringResource(
                                        R.string.static_editor_tutorial_undo_redo,
                                        undoStep.toString() + "/" + totalSteps,
                                    ),
                                textAlignment = Alignment.CenterHorizontally,
                                elementBoundingRect = boundingRectStateForTutorial.undoRedoButtonsRect,
                                rootLayoutBoundingRect = boundingRectStateForTutorial.rootLayoutRect,
                                onFinish = { onFinishClick(true) },
                                onNext = onNextClick,
                            )
                        }
                        EditorFocus.Panel.NextPanel -> {
                            TapElementTutorial(
                                text =
                                    stringResource(
                                        R.string.static_editor_tutorial_next_button,
                                        saveStep.toString() + "/" + totalSteps,
                                    ),
                                textAlignment = Alignment.Start,
                                elementBoundingRect = boundingRectStateForTutorial.saveButtonRect,
                                rootLayoutBoundingRect = boundingRectStateForTutorial.rootLayoutRect,
                                onFinish = { onFinishClick(true) },
                                onNext = onNextClick,
                            )
                        }
                        // The toolbar step is always numbered 1, whichever flow is active.
                        EditorFocus.Panel.ScrollToolbarPanel -> {
                            ScrollToolbarTutorial(
                                text = "1/$totalSteps",
                                onFinish = {
                                    onFinishClick(true)
                                },
                                onNext = onNextClick,
                            )
                        }
                        EditorFocus.Panel.AdjustImagePanel -> {
                            ScaleRotateTutorial(
                                boundingRect = boundingRectStateForTutorial,
                                text = "$scaleStep/$totalSteps",
                                onFinish = { onFinishClick(true) },
                                onNext = onNextClick,
                            )
                        }
                        // The horizontal distance from the root centre to the edit-area centre, in
                        // pixels. For example, an edit area centred at x=600 in a root centred at
                        // 540 gives 60.
                        EditorFocus.Panel.NonePanel -> {
                            val textOffsetXPx =
                                (
                                    boundingRectStateForTutorial.validEditAreaRect.center.x -
                                        boundingRectStateForTutorial.rootLayoutRect.center.x
                                ).roundToInt()
                            // Only this screen reports false to onFinishClick; every step screen
                            // passes true.
                            FinishTutorial(
                                onFinishTutorial = { onFinishClick(false) },
                                index = textOffsetXPx,
                            )
                        }
                    }
                },
            )
        }
        // Consumes back presses while the tutorial is shown.
        BackHandler(enabled = true) {}
    }
}

/**
 * Centres the animation and tooltip on the valid edit area. x moves the full-width, centre-aligned
 * column from the root centre to the edit-area centre. y subtracts half of the 150dp animation
 * height, so the animation's middle sits on the edit-area centre y. The offset lambda runs during
 * layout, which is why roundToPx is available there.
 */
@Composable
private fun ScaleRotateTutorial(
    boundingRect: EditorUiBoundingRectStateForTutorial,
    text: String,
    onFinish: () -> Unit,
    onNext: () -> Unit,
) {
    val imageHeight = 150.dp
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .offset { IntOffset(
                x = (boundingRect.validEditAreaRect.center.x - boundingRect.rootLayoutRect.center.x).roundToInt(),
                y = boundingRect.validEditAreaRect.center.y.toInt() - imageHeight.roundToPx() / 2
            ) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ScaleRotateAnimation(
            modifier = Modifier.height(imageHeight),
        )
        Spacer(modifier = Modifier.size(16.dp))
        TooltipWithOptionalButtons(
            tooltipText = stringResource(R.string.static_editor_tutorial_scale_rotate, text),
            onFinish = onFinish,
            onNext = onNext,
        )
    }
}

/**
 * Pins the tooltip and a 140x85dp looping scroll animation to the bottom of the screen, above the
 * navigation bar, without using any element rects.
 */
@Composable
private fun ScrollToolbarTutorial(
    text: String,
    onFinish: () -> Unit,
    onNext: () -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TooltipWithOptionalButtons(
            tooltipText = stringResource(R.string.static_editor_tutorial_scroll_toolbar, text),
            onFinish = onFinish,
            onNext = onNext,
        )
        Spacer(modifier = Modifier.size(16.dp))
        LottieAnimation(
            composition =
                rememberLottieComposition(
                    LottieCompositionSpec.RawRes(R.raw.static_editor_tutorial_scroll_toolbar),
                ).value,
            modifier =
            Modifier
                .size(width = 140.dp, height = 85.dp),
            iterations = LottieConstants.IterateForever,
        )
    }
}

/**
 * Places a looping tap animation over one element and a tooltip under it. The column is shifted so
 * the animation covers the element while the tooltip stays inside the root layout.
 */
@Composable
private fun TapElementTutorial(
    text: String,
    textAlignment: Alignment.Horizontal,
    elementBoundingRect: Rect,
    rootLayoutBoundingRect: Rect,
    onFinish: () -> Unit,
    onNext: () -> Unit,
) {
    val boundingRectIconSize = 80.dp
    // Half the icon size in pixels. It is the radius of the square below and the amount the column
    // is raised so the icon centres vertically on the element.
    val halfIconSizePx = (boundingRectIconSize / 2).dpToPx()

    // An 80dp square centred on the element, whatever the element's real size.
    val boundingRect =
        Rect(
            center = elementBoundingRect.center,
            radius = halfIconSizePx,
        )
    // The part of that square inside the root layout. It is smaller than boundingRect only on the
    // sides where the square sticks out past the root.
    val relativeBoundingRect = boundingRect.intersect(rootLayoutBoundingRect)

    // Moves the column so the tap animation stays on the element and moves the tooltip back inside the root layout.
    val (alignOffsetX, textOffsetX) =
        when (textAlignment) {
            Alignment.End -> {
                // Overflow past the right edge. A positive value pushes the column right, and the
                // tooltip is pulled back left by the same amount.
                val offset = (boundingRect.right - relativeBoundingRect.right).roundToInt()
                offset to -offset
            }
            Alignment.Start -> {
                // Overflow past the left edge. For example, a square from -100 to 140 in a root
                // starting at 0 gives -100: the column moves 100px left and the tooltip moves
                // 100px right, back to 0.
                val offset = (boundingRect.left - relativeBoundingRect.left).roundToInt()
                offset to -offset
            }
            // Moves the centred column onto the element's centre x; the tooltip moves with it and
            // gets no correction.
            Alignment.CenterHorizontally ->
                (elementBoundingRect.center.x - rootLayoutBoundingRect.center.x).roundToInt() to 0
            else -> 0 to 0
        }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .offset {
                    // y puts the top of the 80dp animation half an icon above the element's
                    // centre, so the animation is centred on it. toInt truncates rather than
                    // rounds.
                    IntOffset(
                        x = alignOffsetX,
                        y = (elementBoundingRect.center.y - halfIconSizePx).toInt(),
                    )
                },
        horizontalAlignment = textAlignment,
    ) {
        LottieAnimation(
            composition =
                rememberLottieComposition(
                    LottieCompositionSpec.RawRes(R.raw.static_editor_tutorial_tap),
                ).value,
            modifier = Modifier.height(boundingRectIconSize),
            iterations = LottieConstants.IterateForever,
        )
        Spacer(modifier = Modifier.size(16.dp))
        // Applies textOffsetX to cancel the column's edge shift for the text only, so the tooltip
        // is not pushed outside the root.
        TooltipWithOptionalButtons(
            tooltipText = text,
            modifier = Modifier.offset { IntOffset(textOffsetX, 0) },
            onFinish = onFinish,
            onNext = onNext,
        )
    }
}
