/*
 * Renders the bottom toolbar for the editor's image focus modes: a fixed close button followed by
 * an animated row whose buttons depend on the current EditorFocus value. The top-level composable
 * picks single-image or all-images content. Each content composable builds its buttons from the
 * shared SwapButton, DeleteButton and EditorToolItem helpers, using two module-level color sets.
 * Button clicks go to ToolRailCallbacks, and the single-image variant passes the focused image's
 * URI and frame index. Back presses and the close button both go to onClose.
 */
package editor.ui.root

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.editor.EditorFocus
import app.theme.PaletteColors
import compose.extension.rippleClickable
import editor.ui.R
import editor.ui.component.EditorToolBottomBarRowLayout
import editor.ui.component.EditorToolItem
import editor.ui.component.EditorToolItemColor

/**
 * Used only by DeleteButton: the negative accent when enabled and the disabled content color
 * otherwise.
 */
private val deleteButtonColors = EditorToolItemColor(
    enabledColor = PaletteColors.negativeAccent,
    disabledColor = PaletteColors.contentDisabled,
)

/**
 * Shared by the focus-mode toggle buttons and SwapButton.
 */
private val defaultButtonColors = EditorToolItemColor(
    enabledColor = PaletteColors.primaryAccent,
    disabledColor = PaletteColors.contentDisabled,
)

/**
 * Bottom action row shown while the editor is in an image-focused state. It routes
 * focus-mode switching, swap, and delete actions back to [ToolRailCallbacks] based on
 * whether a single image or all images are focused. Back presses call [onClose].
 */
@Composable
fun ImageFocusBottomBar(
    editorState: EditorFocus,
    actionHandler: ToolRailCallbacks,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // While this bar is in composition, BackHandler takes the system back press and calls onClose,
    // so back leaves the focus state instead of reaching the default back handling.
    BackHandler { onClose() }
    // The minimum intrinsic height lets the close button's fillMaxHeight stretch to the tallest
    // tool item instead of an unbounded height.
    EditorToolBottomBarRowLayout(
        modifier = modifier.height(IntrinsicSize.Min)
    ) {
        CloseButton(onClick = onClose, modifier = Modifier.fillMaxHeight())

        // The target is the whole editorState, so any new focus value starts a transition,
        // including a move from one focused image to another.
        AnimatedContent(
            targetState = editorState,
            modifier = Modifier.fillMaxWidth(),
            transitionSpec = {
                when {
                    // ImageFocus to ImageFocus (for example another image or frame) swaps content
                    // instantly with no animation. Any other change, such as ImageFocus to
                    // AllImagesFocus, cross-fades.
                    initialState is EditorFocus.ImageFocus &&
                        targetState is EditorFocus.ImageFocus -> {
                        EnterTransition.None togetherWith ExitTransition.None
                    }

                    else -> (fadeIn() togetherWith fadeOut())
                }
            },
            label = "ImageFocusBottomBarContent",
        ) { state ->
            Row {
                // There is no else branch, so any other EditorFocus value renders an empty Row.
                when {
                    state is EditorFocus.ImageFocus -> {
                        SingleImageFocusBottomBarContent(
                            imageFocus = state,
                            actionHandler = actionHandler,
                        )
                    }
                    state is EditorFocus.AllImagesFocus -> {
                        AllImageFocusBottomBarContent(
                            actionHandler = actionHandler,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SingleImageFocusBottomBarContent(
    imageFocus: EditorFocus.ImageFocus,
    actionHandler: ToolRailCallbacks,
) {
    // remember keyed on actionHandler keeps the same function reference across recompositions, so
    // EditorToolItem gets a stable onClick until the handler instance changes.
    val onClick = remember(actionHandler) { actionHandler::onChangeToAllImageFocus }
    // The enabled flag comes from calling the provider during composition, so it is read again on
    // each recomposition of this content.
    EditorToolItem(
        iconPainter = painterResource(R.drawable.ic_all_image_focus),
        onClick = onClick,
        enabled = imageFocus.selectAllEnabledProvider(),
        label = stringResource(R.string.all_image_focus),
        colors = defaultButtonColors,
    )

    // The same 16dp gap separates each pair of adjacent buttons in both variants.
    Spacer(modifier = Modifier.size(16.dp))

    // The lambda captures this imageFocus, so a click sends onImageFrameSelected the URI and frame
    // index of the state this content was composed for.
    SwapButton(
        onClick = {
            actionHandler.onImageFrameSelected(
                imageFocus.imageUri,
                imageFocus.frameIndex,
            )
        },
        enabled = imageFocus.swapEnabledProvider(),
    )

    Spacer(modifier = Modifier.size(16.dp))

    // A click sends the same captured URI and frame index to onImageFrameUpdated.
    DeleteButton(
        onClick = {
            actionHandler.onImageFrameUpdated(
                imageFocus.imageUri,
                imageFocus.frameIndex,
            )
        },
        enabled = imageFocus.deleteEnabledProvider(),
    )
}

/**
 * Swap tool item shared by both variants; the caller supplies its click handler and enabled state.
 */
@Composable
private fun SwapButton(
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    EditorToolItem(
        iconPainter = painterResource(R.drawable.ic_swap),
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        label = stringResource(R.string.swap),
        colors = defaultButtonColors,
    )
}

@Composable
private fun AllImageFocusBottomBarContent(
    actionHandler: ToolRailCallbacks,
) {
    // Same remember pattern as the single-image content, giving a stable reference to
    // onChangeToSingleImageFocus.
    val onBackToSingleImageFocus = remember(actionHandler) { actionHandler::onChangeToSingleImageFocus }
    // Hard-coded as enabled, unlike the provider-driven toggle in the single-image content.
    EditorToolItem(
        iconPainter = painterResource(R.drawable.ic_single_image_focus),
        onClick = onBackToSingleImageFocus,
        enabled = true,
        label = stringResource(R.string.single_image_focus),
        colors = defaultButtonColors,
    )

    Spacer(modifier = Modifier.size(16.dp))

    // Swap and delete are shown disabled while all images are focused
    SwapButton(
        onClick = {},
        enabled = false,
    )

    Spacer(modifier = Modifier.size(16.dp))

    DeleteButton(
        onClick = {},
        enabled = false,
    )
}

/**
 * A 24dp clickable box with the tinted close icon centered inside a padded, rounded surface. The
 * click forwards to onClick.
 */
@Composable
private fun CloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.padding(8.dp),
        shape = RoundedCornerShape(4.dp),
        color = PaletteColors.secondaryBackground,
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .rippleClickable(onClick = { onClick() }),
        ) {
            Image(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
                colorFilter = ColorFilter.tint(PaletteColors.primaryAccent),
            )
        }
    }
}

/**
 * Delete tool item, drawn with the negative-accent colors instead of the default set.
 */
@Composable
private fun DeleteButton(
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    EditorToolItem(
        iconPainter = painterResource(R.drawable.ic_delete),
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        label = stringResource(R.string.delete),
        colors = deleteButtonColors,
    )
}
