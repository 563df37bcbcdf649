package ui.tutorial

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import app.editor.EditorFocus

@Composable
fun EditorTutorialOverlay(
    editorTutorialState: EditorFocus.Tool,
    modifier: Modifier = Modifier,
) {
    // Only NoneTool dims the editor, with 60% black. Every other tool gets a fully transparent
    // overlay.
    val tutorialOverlayBackgroundColor = when (editorTutorialState) {
        EditorFocus.Tool.NoneTool -> Color.Black.copy(alpha = 0.6f)
        else -> Color.Transparent
    }
    // The caller's modifier is applied first, so its constraints come before fillMaxSize.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                enabled = false,
                onClick = { }
            )
            .background(tutorialOverlayBackgroundColor)
    )
}

/**
 * The frame tools' tutorial over the animated editor: each tool's animation over the frame strip (under
 * [editAreaRect]) and its step with "Skip" ([onClose] with true) and "Got it" ([onNext]); after the last
 * step, the finish animation ([onClose] with false).
 */
@Composable
fun FrameToolsTutorial(
    tool: EditorFocus.Tool,
    editAreaRect: Rect,
    rootRect: Rect,
    onNext: (EditorFocus.Tool) -> Unit,
    onClose: (Boolean) -> Unit,
) {
    EditorTutorialOverlay(tool)
    val density = LocalDensity.current
    // Popups sit at the root's centre plus the offset: here on the strip's row, at its duration button, its
    // first photo (16 dp padding, 56 dp items 4 dp apart) or the middle.
    val stripOffset = { x: Float -> with(density) { IntOffset((x - rootRect.center.x).roundToInt(), (editAreaRect.bottom + 28.dp.toPx() - rootRect.center.y).roundToInt()) } }
    when (tool) {
        EditorFocus.Tool.ChangeDurationTool -> ChangeDurationTutorial(stripOffset(with(density) { 44.dp.toPx() }))
        EditorFocus.Tool.ReorderFrameTool -> ReorderAnimationTutorial(stripOffset(with(density) { 104.dp.toPx() }))
        EditorFocus.Tool.AdjustImageTool -> with(density) {
            ScaleRotateTutorial(DpRect(editAreaRect.left.toDp(), editAreaRect.top.toDp(), editAreaRect.right.toDp(), editAreaRect.bottom.toDp()))
        }
        EditorFocus.Tool.AddImageTool -> AddImagesTutorialTutorial(stripOffset(rootRect.center.x))
        EditorFocus.Tool.NoneTool -> FinishTutorial({ onClose(false) })
    }
    tool.getLabel(LocalContext.current)?.let { label ->
        // The step sits at the foot of the edit area, over the strip it tells of.
        Column(Modifier.fillMaxWidth().height(with(density) { editAreaRect.bottom.toDp() }), Arrangement.Bottom, Alignment.CenterHorizontally) {
            TooltipWithOptionalButtons(label, onFinish = { onClose(true) }, onNext = { onNext(tool) })
        }
    }
    // Consumes back presses while the tutorial is shown.
    BackHandler(enabled = true) {}
}
