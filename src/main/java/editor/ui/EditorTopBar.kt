/*
 * Builds the editor's top app bar: a back icon in the navigation slot and a row of actions holding
 * an optional debug icon, an output-setting icon in extended mode only, and a save text button.
 * Each button's enabled state is worked out from the current EditorFocus. Each click goes to one
 * TutorialStateHandler callback: back to onTransition with the current focus, debug to onDismiss,
 * output setting to onExit and save to onEnter. The output-setting and save buttons also write
 * their window bounds into a BoundingRectState after each layout pass.
 */
package editor.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.editor.EditorFocus
import app.editor.EditorModeState
import app.theme.PaletteColors
import editor.ui.component.EditorTopBarContent as EditorTopBarLayout
import editor.state.isSelectionState

/** Action handler that ignores every action. */
val noOpActionHandler = object : TutorialStateHandler {
    // Every override returns Unit, so with this handler the buttons still draw and enable by
    // focus, but clicks change nothing.
    override fun onTransition(fromState: EditorFocus) = Unit

    override fun onEnter() = Unit

    override fun onExit() = Unit

    override fun onDismiss() = Unit
}

/**
 * The when has no else branch and still compiles, so EditorFocus is sealed, and a new subtype will
 * not compile until it is put in one of the two groups. Save is enabled only for root, toolbar,
 * empty and cancel focus.
 */
private fun isTopSaveEnabled(state: EditorFocus): Boolean {
    return when (state) {
        is EditorFocus.RootFocus,
        EditorFocus.ToolbarFocus,
        EditorFocus.EmptyFocus,
        EditorFocus.CancelFocus,
            -> true

        EditorFocus.Idle,
        EditorFocus.ShareFocus,
        EditorFocus.FrameFocus,
        EditorFocus.LayerFocus,
        EditorFocus.ThumbnailFocus,
        EditorFocus.OverlayFocus,
        EditorFocus.ConfirmFocus,
        is EditorFocus.TargetFocus,
        is EditorFocus.EditTextTool,
        is EditorFocus.EditTextValue,
        is EditorFocus.AllImagesFocus,
        is EditorFocus.ImageFocus,
        is EditorFocus.Tool,
        is EditorFocus.Panel,
            -> false
    }
}

/**
 * It gives the same result as isTopSaveEnabled for every focus, but it is a separate function, so
 * editing one grouping leaves the other unchanged.
 */
private fun isTopBackEnabled(state: EditorFocus): Boolean {
    return when (state) {
        is EditorFocus.RootFocus,
        EditorFocus.ToolbarFocus,
        EditorFocus.EmptyFocus,
        EditorFocus.CancelFocus,
            -> true

        EditorFocus.Idle,
        EditorFocus.ShareFocus,
        EditorFocus.FrameFocus,
        EditorFocus.LayerFocus,
        EditorFocus.ThumbnailFocus,
        EditorFocus.OverlayFocus,
        EditorFocus.ConfirmFocus,
        is EditorFocus.TargetFocus,
        is EditorFocus.EditTextTool,
        is EditorFocus.EditTextValue,
        is EditorFocus.AllImagesFocus,
        is EditorFocus.ImageFocus,
        is EditorFocus.Tool,
        is EditorFocus.Panel,
            -> false
    }
}

/**
 * Output setting is enabled exactly when isSelectionState reports false for the focus.
 */
private fun isOutputSettingEnabled(state: EditorFocus): Boolean {
    return !state.isSelectionState()
}

/**
 * Holds no state of its own; every enabled flag is worked out again from editorState on each
 * recomposition. The debug icon stays hidden unless a caller passes showDebugOutput as true.
 */
@Composable
fun EditorTopBar(
    editorState: EditorFocus,
    editorUiBoundingRectState: BoundingRectState,
    showSaveButton: Boolean,
    actionHandler: TutorialStateHandler,
    editorMode: EditorModeState,
    modifier: Modifier = Modifier,
    showDebugOutput: Boolean = false
) {
    // The content is laid out by EditorTopBarContent, imported under the EditorTopBarLayout alias,
    // and the insets are Material's top app bar defaults.
    EditorTopBarLayout(
        modifier = modifier,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        navigationIcon = {
            backButtonSlot(
                editorState = editorState,
                actionHandler = actionHandler
            )
        },
        actions = {
            topBarActions(
                editorUiBoundingRectState = editorUiBoundingRectState,
                isSaveEnabled = isTopSaveEnabled(editorState),
                editorState = editorState,
                showSaveButton = showSaveButton,
                actionHandler = actionHandler,
                editorMode = editorMode,
                showDebugOutput = showDebugOutput
            )
        }
    )
}

@Composable
private fun backButtonSlot(
    editorState: EditorFocus,
    actionHandler: TutorialStateHandler
) {
    TopBarIconButton(
        iconId = DrawableIds.topBack,
        enabled = isTopBackEnabled(editorState),
        onClick = {
            dispatchBackAction(
                actionHandler = actionHandler,
                editorState = editorState
            )
        },
    )
}

/**
 * It passes the focus captured at composition, so a click reports the state the bar was last drawn
 * with.
 */
private fun dispatchBackAction(
    actionHandler: TutorialStateHandler,
    editorState: EditorFocus
) {
    actionHandler.onTransition(editorState)
}

@Composable
private fun topBarActions(
    editorUiBoundingRectState: BoundingRectState,
    isSaveEnabled: Boolean,
    editorState: EditorFocus,
    showSaveButton: Boolean,
    actionHandler: TutorialStateHandler,
    editorMode: EditorModeState,
    showDebugOutput: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (showDebugOutput) {
            IconButton(onClick = actionHandler::onDismiss) {
                Icon(painter = painterResource(DrawableIds.debugOutput), contentDescription = null)
            }
        }

        // Any mode other than Extended draws nothing here, so the save button then comes right
        // after the debug icon, or stands alone.
        when (editorMode) {
            is EditorModeState.Extended -> {
                TopBarIconButton(
                    iconId = DrawableIds.topOutputSetting,
                    onClick = actionHandler::onExit,
                    enabled = isOutputSettingEnabled(editorState),
                    modifier =
                        Modifier.onGloballyPositioned {
                            // The icon's bounds in window coordinates are stored as the drag rect
                            // on every placement, so the stored rect follows layout changes;
                            // outside Extended mode this code never calls setDragRect.
                            editorUiBoundingRectState.setDragRect(it.boundsInWindow())
                        }
                )
            }

            else -> {}
        }

        // Both conditions must hold: RootFocus with showSaveButton false still gives a disabled
        // button.
        TopBarTextButton(
            text = stringResource(R.string.save),
            enabled = isSaveEnabled && showSaveButton,
            onClick = actionHandler::onEnter,
            modifier =
                Modifier.onGloballyPositioned {
                    // The selected rect is updated on every placement, whether the button is
                    // enabled or not.
                    editorUiBoundingRectState.setSelectedRect(
                        it.boundsInWindow())
                },
        )
    }
}

/**
 * The enabled flag both blocks clicks through IconButton and picks the tint, so a disabled icon is
 * drawn in contentDisabled. The image is fixed at 32.dp whatever the modifier.
 */
@Composable
fun TopBarIconButton(
    @DrawableRes iconId: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
    ) {
        // With a null contentDescription the image carries no accessibility label of its own.
        Image(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            colorFilter =
                ColorFilter.tint(
                    if (enabled) {
                        PaletteColors.contentPrimary
                    } else {
                        PaletteColors.contentDisabled
                    },
                ),
        )
    }
}

@Composable
private fun TopBarTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
    ) {
        // The text color comes from enabled directly rather than from TextButton's own content
        // color. A lineHeight equal to fontSize keeps the label to a single line's height.
        Text(
            text = text,
            color =
                if (enabled) {
                    PaletteColors.contentPrimary
                } else {
                    PaletteColors.contentDisabled
                },
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 15.sp,
        )
    }
}
