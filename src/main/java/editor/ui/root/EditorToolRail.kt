/*
 * Draws the editor's vertical tool rail. It shows either a scrollable column of tools for the
 * current mode, with the current tool highlighted, or a short column of image focus actions.
 * EditorToolRail chooses which branch to show. ImageFocusToolRail adds an exit item and then the
 * actions for the active focus state. Every icon is drawn by ToolRailItem as a 48 dp rounded,
 * tinted button. Clicks are not acted on here; they are passed to the caller's lambdas or to
 * ToolRailCallbacks.
 */
package editor.ui.root

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import editor.EditorMode
import editor.EditorState
import app.editor.EditorTool
import editor.selectedTool
import modifier.selectedClickable
import modifier.unselectedClickable
import resources.ToolRailIcons
import theme.AccentIconColor
import theme.DisabledIconColor
import theme.SelectedIconColor
import theme.SelectedItemBackgroundColor
import theme.UnselectedIconColor

/**
 * Public so callers can lay out around the rail; 64 dp minus 8 dp of padding on each side leaves
 * exactly 48 dp, the size of one item.
 */
val ToolRailWidth = 64.dp
private val ToolRailHorizontalPadding = 8.dp
private val ToolRailItemSize = 48.dp
private val ToolRailItemSpacing = 16.dp
private val ToolRailTopPadding = 16.dp

@Composable
fun EditorToolRail(
    editorState: EditorState,
    editorMode: EditorMode,
    proceedToState: (EditorState) -> Unit,
    callbacks: ToolRailCallbacks?,
    onToolRailToolClick: (EditorTool) -> Unit,
    modifier: Modifier = Modifier
) {
    // The entries are rebuilt only when editorMode changes, and the item list only when the
    // entries change, so other recompositions reuse both.
    val tools = remember(editorMode) { toolRailEntriesFor(editorMode) }
    val toolItems = remember(tools) { toolRailItems(tools) }
    // Read from editorState on every recomposition and not remembered, so the highlight follows
    // state changes.
    val currentTool = selectedTool(editorState)
    val scrollState = rememberScrollState()
    // The image focus rail replaces the tool list while an image focus state is active.
    val showImageFocusRail = callbacks != null &&
        (editorState is EditorState.SingleImageFocus || editorState is EditorState.AllImagesFocus)
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(ToolRailWidth)
            .padding(horizontal = ToolRailHorizontalPadding)
    ) {
        // Because callbacks must also be non-null, a focus state with no callbacks falls back to
        // the normal tool list.
        if (showImageFocusRail) {
            // Leaving focus always goes to EditorState.Default(false), whichever of the two focus
            // states was active.
            ImageFocusToolRail(
                editorState = editorState,
                onBackClick = { proceedToState(EditorState.Default(false)) },
                callbacks = callbacks
            )
        } else {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = ToolRailTopPadding)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(ToolRailItemSpacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each item is highlighted by equality with the current tool; if no entry matches,
                // nothing is highlighted.
                for (entry in toolItems) {
                    ToolRailItem(
                        iconRes = entry.iconRes,
                        isSelected = entry.tool == currentTool,
                        onClick = { onToolRailToolClick(entry.tool) }
                    )
                }
            }
        }
    }
}

@Composable
private fun ImageFocusToolRail(
    editorState: EditorState,
    onBackClick: () -> Unit,
    callbacks: ToolRailCallbacks
) {
    Column(
        modifier = Modifier.padding(top = ToolRailTopPadding),
        verticalArrangement = Arrangement.spacedBy(ToolRailItemSpacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The exit item comes first in both focus states and is always enabled.
        ToolRailItem(iconRes = ToolRailIcons.exitImageFocus, onClick = onBackClick)
        // Other states add nothing beyond the exit item; EditorToolRail only reaches this
        // composable in the two focus states.
        when (editorState) {
            is EditorState.SingleImageFocus -> SingleImageFocusItems(editorState, callbacks)
            is EditorState.AllImagesFocus -> AllImagesFocusItems(callbacks)
            else -> {}
        }
    }
}

@Composable
private fun SingleImageFocusItems(state: EditorState.SingleImageFocus, callbacks: ToolRailCallbacks) {
    // Each action is enabled by the state's own check, and the frame actions pass the uri and
    // frameIndex the state holds when this composes.
    ToolRailItem(
        iconRes = ToolRailIcons.allImagesFocus,
        isEnabled = state.canChangeToAllImageFocus(),
        onClick = callbacks::onChangeToAllImageFocus
    )
    ToolRailItem(
        iconRes = ToolRailIcons.frameUpdate,
        isEnabled = state.canUpdateFrame(),
        onClick = { callbacks.onImageFrameUpdated(state.uri, state.frameIndex) }
    )
    // Accent is given for both selected and unselected, so this icon is accent-tinted whenever it
    // is enabled and DisabledIconColor otherwise.
    ToolRailItem(
        iconRes = ToolRailIcons.frameSelect,
        isEnabled = state.canSelectFrame(),
        selectedColor = AccentIconColor,
        unselectedColor = AccentIconColor,
        disabledColor = DisabledIconColor,
        onClick = { callbacks.onImageFrameSelected(state.uri, state.frameIndex) }
    )
}

@Composable
private fun AllImagesFocusItems(callbacks: ToolRailCallbacks) {
    ToolRailItem(
        iconRes = ToolRailIcons.singleImageFocus,
        onClick = callbacks::onChangeToSingleImageFocus
    )
    // In all-images focus the frame actions stay visible but are always disabled and their clicks
    // do nothing.
    ToolRailItem(
        iconRes = ToolRailIcons.frameUpdate,
        isEnabled = false,
        onClick = {}
    )
    ToolRailItem(
        iconRes = ToolRailIcons.frameSelect,
        isEnabled = false,
        selectedColor = AccentIconColor,
        unselectedColor = AccentIconColor,
        disabledColor = DisabledIconColor,
        onClick = {}
    )
}

@Composable
private fun ToolRailItem(
    iconRes: Int,
    isSelected: Boolean = false,
    isEnabled: Boolean = true,
    selectedColor: Color = SelectedIconColor,
    unselectedColor: Color = UnselectedIconColor,
    disabledColor: Color = DisabledIconColor,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    // Exactly one of selectedClickable or unselectedClickable is applied, chosen by isSelected,
    // and both get isEnabled and onClick. Unselected items use the selected color at zero alpha,
    // so they get a transparent background through the same call. Clipping comes before the
    // background so the fill follows the rounded shape.
    Box(
        modifier = Modifier
            .size(ToolRailItemSize)
            .clip(shape)
            .background(
                if (isSelected) SelectedItemBackgroundColor else SelectedItemBackgroundColor.copy(alpha = 0f),
                shape
            )
            .then(
                if (isSelected) Modifier.selectedClickable(enabled = isEnabled, onClick = onClick) else Modifier
            )
            .then(
                if (!isSelected) Modifier.unselectedClickable(enabled = isEnabled, onClick = onClick) else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // The disabled tint wins over the selected one, so a disabled, selected item is tinted
        // disabledColor; contentDescription is null, so the icon has no spoken label.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            colorFilter = ColorFilter.tint(
                if (!isEnabled) disabledColor else if (isSelected) selectedColor else unselectedColor
            )
        )
    }
}
