/*
 * Draws the tool bar shown over the editor area. EditorAreaToolBar picks one of four row layouts
 * from the editor mode and its enabled flag. Each layout splits a padded Row into three
 * equal-weight slots and fills them from shared button composables. Every button takes its enabled
 * state and its click callback from EditorAreaToolBarState, so clicks go back through that state
 * or through the ToolbarButtonState of the layer order button. The undo/redo row and the layer
 * order button also report their window bounds to a BoundingRectState on each layout pass: the row
 * as the stable rect and the button as the top bound.
 */
package editor.tool

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.editor.EditorAreaToolBarState
import app.editor.EditorMode
import app.editor.EditorState
import app.editor.ToolbarButtonState
import app.theme.PaletteColors
import app.ui.component.LdsTooltipBox as DarkTooltip
import app.ui.component.Placement
import app.ui.component.rememberLdsTooltipState
import compose.extension.plainClickable
import androidx.compose.ui.layout.boundsInWindow
import editor.ui.BoundingRectState
import editor.ui.DrawableIds
import editor.ui.R.string as StringResources

/**
 * Tool bar shown over the editor area.
 *
 * Nothing is drawn while [EditorAreaToolBarState.isShowed] is false; otherwise the layout
 * is chosen from [editorMode]. In [EditorMode.Video] without base video the images tool bar
 * is only shown when [editorState] is available.
 */
@Composable
fun EditorAreaToolBar(
    editorAreaToolBarState: EditorAreaToolBarState,
    editorUiBoundingRectState: BoundingRectState,
    editorState: EditorState?,
    editorMode: EditorMode,
    modifier: Modifier = Modifier,
) {
    // While isShowed is false nothing is composed, so neither the stable rect nor the top bound is
    // reported to editorUiBoundingRectState.
    if (editorAreaToolBarState.isShowed) {
        // Only the Image and Video branches draw anything; any other EditorMode falls into the
        // empty else branch and leaves the area blank.
        when (editorMode) {
            is EditorMode.Image -> {
                // The enabled and disabled Image layouts build the same row, with undo/redo in the
                // center and the layer order button at the end, using the alternative undo/redo
                // icons.
                if (editorMode.isEnabled) {
                    SingleBaseMediaEditorAreaToolBar(
                        editorAreaToolBarState,
                        editorUiBoundingRectState,
                        modifier
                    )
                } else {
                    EmptyBaseMediaEditorAreaToolBar(
                        editorAreaToolBarState,
                        editorUiBoundingRectState,
                        modifier
                    )
                }
            }

            is EditorMode.Video -> {
                if (editorMode.isEnabled) {
                    VideoBaseEditorAreaToolBar(
                        editorAreaToolBarState,
                        editorUiBoundingRectState,
                        modifier
                    )
                } else {
                    // With Video disabled and no editorState, nothing is drawn at all, including
                    // undo/redo and the layer order button, so no bounds are reported.
                    if (editorState != null) {
                        ImagesBaseEditorAreaToolBar(
                            editorAreaToolBarState,
                            editorUiBoundingRectState,
                            editorState,
                            modifier,
                        )
                    }
                }
            }

            else -> {}
        }
    }
}

/**
 * Undo / redo buttons in the center and the layer order button at the end.
 */
@Composable
private fun SingleBaseMediaEditorAreaToolBar(
    editorAreaToolBarState: EditorAreaToolBarState,
    editorUiBoundingRectState: BoundingRectState,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .padding(
                vertical = 4.dp,
                horizontal = 16.dp
            ),
        horizontalArrangement = Arrangement.Start
    ) {
        // The Spacer takes the first of three equal weights so the middle slot stays centered
        // across the full width. For example, a 392dp row minus 2 × 16dp horizontal padding leaves
        // 360dp, so each slot gets 120dp.
        Spacer(Modifier.weight(1f))
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center
        ) {
            UndoRedoButtons(
                editorAreaToolBarState,
                editorUiBoundingRectState,
                useAlternativeIcons = true
            )
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End
        ) {
            AdjustLayerOrderButton(
                editorAreaToolBarState,
                editorUiBoundingRectState
            )
        }
    }
}

/**
 * Undo / redo buttons in the center and the layer order button at the end.
 */
@Composable
private fun EmptyBaseMediaEditorAreaToolBar(
    editorAreaToolBarState: EditorAreaToolBarState,
    editorUiBoundingRectState: BoundingRectState,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .padding(
                vertical = 4.dp,
                horizontal = 16.dp
            ),
        horizontalArrangement = Arrangement.Start
    ) {
        Spacer(Modifier.weight(1f))
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center
        ) {
            UndoRedoButtons(
                editorAreaToolBarState,
                editorUiBoundingRectState,
                useAlternativeIcons = true
            )
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End
        ) {
            AdjustLayerOrderButton(
                editorAreaToolBarState,
                editorUiBoundingRectState
            )
        }
    }
}

/**
 * Undo / redo buttons at the start, the play / pause button in the center and the
 * layer order button at the end.
 */
@Composable
private fun ImagesBaseEditorAreaToolBar(
    editorAreaToolBarState: EditorAreaToolBarState,
    editorUiBoundingRectState: BoundingRectState,
    editorState: EditorState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .padding(
                vertical = 4.dp,
                horizontal = 16.dp
            ),
        horizontalArrangement = Arrangement.Start
    ) {
        // Builds the play/pause button as a lambda that is invoked in the center slot. It reads
        // editorState.isPlaying twice: during composition to choose the icon, and again at click
        // time to choose between onPause and onPlay.
        val imagesBaseToolBarContent: @Composable () -> Unit = {
            val resource = if (editorState.isPlaying) {
                DrawableIds.PAUSE
            } else {
                DrawableIds.PLAY
            }
            val hasItem = editorState.selectedImageUris.isNotEmpty()
            Image(
                painter = painterResource(resource),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .plainClickable(
                        enabled = hasItem, onClick = {
                            if (editorState.isPlaying) {
                                editorAreaToolBarState.onPause()
                            } else {
                                editorAreaToolBarState.onPlay()
                            }
                        }),
                colorFilter = ColorFilter.tint(
                    if (hasItem) {
                        // The tint follows hasItem, the same condition that enables the click.
                        // With an empty selectedImageUris the button is both dimmed and
                        // unclickable.
                        PaletteColors.IconEnabled
                    } else {
                        PaletteColors.IconDisabled
                    }
                )
            )
        }
        // In this layout undo/redo sit in the start slot without center alignment, because the
        // center slot holds play/pause.
        Row(
            modifier = Modifier.weight(1f)
        ) {
            UndoRedoButtons(
                editorAreaToolBarState,
                editorUiBoundingRectState,
                useAlternativeIcons = true
            )
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center
        ) {
            imagesBaseToolBarContent()
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End
        ) {
            AdjustLayerOrderButton(
                editorAreaToolBarState,
                editorUiBoundingRectState
            )
        }
    }
}

/**
 * Apply button with a tooltip at the start, undo / redo buttons in the center and the
 * layer order button at the end.
 */
@Composable
private fun VideoBaseEditorAreaToolBar(
    editorAreaToolBarState: EditorAreaToolBarState,
    editorUiBoundingRectState: BoundingRectState,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .padding(
                vertical = 4.dp,
                horizontal = 16.dp
            ),
        horizontalArrangement = Arrangement.Start
    ) {
        // The apply button exists only while isEnabled is true. Otherwise the start slot is an
        // empty weighted Row, which still takes its third of the width, so undo/redo stay
        // centered.
        val videoBaseToolBarContent: @Composable () -> Unit = {
            if (editorAreaToolBarState.isEnabled) {
                // No tooltip is shown once isTooltipDismissed is true, and onClose is passed as
                // the dismiss callback.
                DarkTooltip(
                    tooltipState = rememberLdsTooltipState(
                        disabled = editorAreaToolBarState.isTooltipDismissed,
                        onDismissed = editorAreaToolBarState.onClose,
                    ),
                    tooltipText = stringResource(StringResources.VIDEO_TOOLTIP),
                    placement = Placement.Bottom,
                ) {
                    // isApplyEnabled drives both clickability and tint, so a dimmed apply icon
                    // never fires onApply.
                    val enabled = editorAreaToolBarState.isApplyEnabled
                    Image(
                        painter = painterResource(DrawableIds.CHECK),
                        contentDescription = null,
                        modifier = Modifier
                            .size(32.dp)
                            .plainClickable(
                                enabled = enabled,
                                onClick = {
                                    editorAreaToolBarState.onApply()
                                }
                            ),
                        colorFilter = ColorFilter.tint(getEnabledColor(enabled))
                    )
                }
            }
        }
        Row(
            modifier = Modifier.weight(1f)
        ) {
            videoBaseToolBarContent()
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center
        ) {
            // This is the only layout that uses the default undo/redo icons; all the others pass
            // useAlternativeIcons = true.
            UndoRedoButtons(
                editorAreaToolBarState,
                editorUiBoundingRectState
            )
        }
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End
        ) {
            AdjustLayerOrderButton(
                editorAreaToolBarState,
                editorUiBoundingRectState
            )
        }
    }
}

/**
 * Undo and redo buttons. Their bounds are reported to [boundingRectState] whenever the row is laid out.
 */
@Composable
private fun UndoRedoButtons(
    editorAreaToolBarState: EditorAreaToolBarState,
    boundingRectState: BoundingRectState,
    useAlternativeIcons: Boolean = false
) {
    // canUndo and canRedo are read on each composition, so each button's enabled state and tint
    // follow undoRedoState together.
    val undoRedoState = editorAreaToolBarState.undoRedoState
    // The flag switches only the icon resources; the behavior and sizing of the buttons stay the
    // same.
    val undoResId = if (useAlternativeIcons) DrawableIds.UNDO_ALT else DrawableIds.UNDO
    val redoResId = if (useAlternativeIcons) DrawableIds.REDO_ALT else DrawableIds.REDO
    // The bounds cover the whole row, meaning both 32dp icons plus the 8dp gap, so the reported
    // rect is 72dp wide before any outside constraint.
    Row(
        modifier = Modifier.onGloballyPositioned {
            // Reports the bounds of the whole undo/redo row, not of each button, and does so again
            // on every layout pass, so moving or resizing this row updates the stable rect.
            boundingRectState.setStableRect(it.boundsInWindow())
        },
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Undo is disabled and dimmed together when canUndo is false.
        Image(
            painter = painterResource(undoResId),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .plainClickable(
                    enabled = undoRedoState.canUndo,
                    onClick = {
                        editorAreaToolBarState.onUndo()
                    }
                ),
            colorFilter = ColorFilter.tint(getEnabledColor(undoRedoState.canUndo))
        )
        // Redo follows canRedo the same way that undo follows canUndo.
        Image(
            painter = painterResource(redoResId),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .plainClickable(
                    enabled = undoRedoState.canRedo,
                    onClick = {
                        editorAreaToolBarState.onRedo()
                    }
                ),
            colorFilter = ColorFilter.tint(getEnabledColor(undoRedoState.canRedo))
        )
    }
}

/**
 * Layer order button, hidden while [EditorAreaToolBarState.adjustLayerOrder] is null.
 * Its bounds are reported to [boundingRectState] whenever it is laid out.
 */
@Composable
private fun AdjustLayerOrderButton(
    editorAreaToolBarState: EditorAreaToolBarState,
    boundingRectState: BoundingRectState
) {
    // If adjustLayerOrder is null the button is not composed, so setTopBound is not called from
    // here.
    val buttonState = editorAreaToolBarState.adjustLayerOrder
    if (buttonState != null) {
        Image(
            painter = getButtonIconPainter(buttonState),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .plainClickable(
                    enabled = isClickable(buttonState),
                    onClick = {
                        onButtonClick(buttonState)
                    }
                )
                .onGloballyPositioned {
                    // Reports the window bounds of the 32dp icon itself, not of its enclosing
                    // slot, on every layout pass.
                    boundingRectState.setTopBound(it.boundsInWindow())
                },
            colorFilter = getButtonIconColorFilter(buttonState)
        )
    }
}

/**
 * button icon drawable
 * @param buttonState model
 */
@Composable
private fun getButtonIconPainter(buttonState: ToolbarButtonState): Painter {
    // Enable and Disabled share one icon and differ only by tint; Active switches to a separate
    // icon.
    return when (buttonState) {
        is ToolbarButtonState.Enable -> painterResource(DrawableIds.LAYER_ORDER)
        // Disabled is matched by equality rather than with is, so it is a single object that
        // carries no click callback.
        ToolbarButtonState.Disabled -> painterResource(DrawableIds.LAYER_ORDER)
        is ToolbarButtonState.Active -> painterResource(DrawableIds.LAYER_ORDER_ACTIVE)
    }
}

/**
 * Active is tinted the same as Enable; only Disabled is dimmed, which matches isClickable.
 */
@Composable
private fun getButtonIconColorFilter(buttonState: ToolbarButtonState): ColorFilter {
    return when (buttonState) {
        is ToolbarButtonState.Enable -> ColorFilter.tint(PaletteColors.IconEnabled)
        ToolbarButtonState.Disabled -> ColorFilter.tint(PaletteColors.IconDisabled)
        is ToolbarButtonState.Active -> ColorFilter.tint(PaletteColors.IconEnabled)
    }
}

/**
 * Disabled is the only state that is not clickable. onButtonClick also ignores Disabled, so
 * calling it directly with that state does nothing.
 */
private fun isClickable(buttonState: ToolbarButtonState): Boolean {
    return when (buttonState) {
        is ToolbarButtonState.Enable -> true
        ToolbarButtonState.Disabled -> false
        is ToolbarButtonState.Active -> true
    }
}

/**
 * Shared tint rule for the apply, undo and redo buttons. The same boolean that enables a click
 * picks between IconEnabled and IconDisabled.
 */
private fun getEnabledColor(isEnabled: Boolean): Color {
    return if (isEnabled) {
        PaletteColors.IconEnabled
    } else {
        PaletteColors.IconDisabled
    }
}

/**
 * Runs the onClick carried by an Enable or Active state; Disabled has no callback to run.
 */
private fun onButtonClick(toolbarButtonState: ToolbarButtonState) {
    when (toolbarButtonState) {
        is ToolbarButtonState.Enable -> toolbarButtonState.onClick()
        ToolbarButtonState.Disabled -> {}
        is ToolbarButtonState.Active -> toolbarButtonState.onClick()
    }
}
