/*
 * Builds editor dialogs as a dark translucent rounded card holding an optional title, a scrollable
 * message and a right-aligned row of text buttons. The string overload wraps plain strings in the
 * title and message composables and hands them to the slot overload. The slot overload opens a
 * Compose Dialog and draws the card with EditorDialogContent. The actionable and info-prompt
 * dialogs build on the string overload and add prebuilt buttons, each of which also calls
 * onDismissRequest so the caller can remove the dialog.
 */
package editor.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import editor.ui.R

/**
 * Editor dialogs drawn on a translucent dark rounded container with a row of text buttons.
 */

private val ScrimColor = Color(0xBF1E1E1E)

/**
 * Width of the card when dismissOnBack is true, and the upper limit on its width otherwise.
 */
val DialogWidth = 400.dp

/**
 * Shows two buttons, dismiss first and action second; each runs its own callback and then
 * onDismissRequest. By default a tap outside the card does not close the dialog.
 */
@Composable
fun EditorActionableAlertDialog(
    title: String?,
    message: String,
    onDismissRequest: () -> Unit,
    actionButtonText: String,
    onActionButtonClick: () -> Unit,
    buttonType: ButtonStyle = ButtonStyle.Normal,
    dismissAction: String = stringResource(R.string.actionableDismissText),
    properties: DialogProperties = DialogProperties(
        dismissOnClickOutside = false,
    ),
    onDismissAction: () -> Unit = { },
    dismissOnBack: Boolean = false,
): Unit =
    EditorDialog(
        title = title,
        message = message,
        onDismissRequest = onDismissRequest,
        properties = properties,
        dismissOnBack = dismissOnBack,
    ) {
        // The dismiss button always uses ButtonStyle.Normal; buttonType applies only to the action
        // button. onDismissAction runs before onDismissRequest.
        EditorDialogButton(
            text = dismissAction,
            style = ButtonStyle.Normal,
            onClick = {
                onDismissAction()
                onDismissRequest()
            }
        )
        EditorDialogButton(
            text = actionButtonText,
            style = buttonType,
            onClick = {
                onActionButtonClick()
                onDismissRequest()
            }
        )
    }

/**
 * In the card, dismissOnBack only picks the width rule; whether the back press closes the dialog
 * is set by properties.
 */
@Composable
fun EditorDialog(
    title: (@Composable () -> Unit)?,
    message: @Composable () -> Unit,
    onDismissRequest: () -> Unit = { },
    properties: DialogProperties = DialogProperties(),
    dismissOnBack: Boolean = false,
    buttons: @Composable RowScope.() -> Unit,
): Unit =
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties,
    ) {
        EditorDialogContent(
            title = title,
            message = message,
            dismissOnBack = dismissOnBack,
            buttons = buttons,
        )
    }

/**
 * A null title passes a null slot, so the card draws neither a title nor the 16.dp spacer below
 * it.
 */
@Composable
fun EditorDialog(
    title: String?,
    message: String,
    onDismissRequest: () -> Unit = { },
    properties: DialogProperties = DialogProperties(),
    dismissOnBack: Boolean = false,
    buttons: @Composable RowScope.() -> Unit,
): Unit =
    EditorDialog(
        title = if (title != null) {
            { EditorDialogTitle(title = title) }
        } else {
            // A null slot here makes EditorDialogContent skip the title and its spacer.
            null
        },
        message = { EditorDialogMessage(message = message) },
        onDismissRequest = onDismissRequest,
        properties = properties,
        dismissOnBack = dismissOnBack,
        buttons = buttons,
    )

@Composable
fun EditorDialogButton(
    text: String,
    style: ButtonStyle = ButtonStyle.Normal,
    onClick: () -> Unit,
) {
    // The default size is read before the override so the new size can reuse its width. For
    // example, a 48x48 dp default becomes 48x40 dp.
    val defaultTouchTargetSize = LocalViewConfiguration.current.minimumTouchTargetSize
    // Keeps the default touch target width but limits its height to 40.dp.
    val viewConfiguration = object : ViewConfiguration by LocalViewConfiguration.current {
        override val minimumTouchTargetSize: DpSize
            get() = DpSize(width = defaultTouchTargetSize.width, height = 40.dp)
    }

    // The override reaches only this TextButton, so it enforces a 40.dp minimum height while other
    // composables keep the default.
    CompositionLocalProvider(LocalViewConfiguration provides viewConfiguration) {
        TextButton(
            onClick = onClick,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(
                text = text,
                color = style.color,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shows one button whose click is onDismissRequest itself, with no other callback. As in the
 * actionable dialog, a tap outside does not close it by default.
 */
@Composable
fun EditorInfoPromptAlertDialog(
    title: String?,
    message: String,
    onDismissRequest: () -> Unit,
    dismissButtonText: String = stringResource(R.string.infoPromptDismissText),
    dismissButtonType: ButtonStyle = ButtonStyle.Normal,
    properties: DialogProperties = DialogProperties(
        dismissOnClickOutside = false,
    ),
    dismissOnBack: Boolean = false,
): Unit =
    EditorDialog(
        title = title,
        message = message,
        onDismissRequest = onDismissRequest,
        properties = properties,
        dismissOnBack = dismissOnBack,
    ) {
        EditorDialogButton(
            text = dismissButtonText,
            style = dismissButtonType,
            onClick = onDismissRequest
        )
    }

@Composable
fun EditorDialogMessage(
    message: String,
    style: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    ),
): Unit =
    Text(
        text = message,
        style = style,
    )

@Composable
fun EditorDialogTitle(
    title: String,
    style: TextStyle = TextStyle(
        color = Color.White,
        fontSize = 22.sp,
        fontWeight = FontWeight.Normal,
    ),
): Unit =
    Text(
        text = title,
        style = style,
    )

//region [Contents]

@Composable
private fun EditorDialogContent(
    title: (@Composable () -> Unit)?,
    message: @Composable () -> Unit,
    dismissOnBack: Boolean = false,
    buttons: @Composable RowScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .then(
                if (dismissOnBack) {
                    // A fixed width ignores screen size, so the card stays 400.dp even on narrow
                    // screens.
                    Modifier.width(DialogWidth)
                } else {
                    // At least 280.dp, at most 5/6 of the screen width or DialogWidth.
                    Modifier.widthIn(
                        min = 280.dp,
                        max = min((LocalConfiguration.current.screenWidthDp * 5 / 6).dp, DialogWidth),
                    )
                }
            )
            .background(ScrimColor, RoundedCornerShape(28.dp))
            .padding(horizontal = 24.dp)
    ) {
        // The weight with fill = false lets this column shrink below its content height, so a long
        // message scrolls and the button row stays on screen. The column does not stretch when the
        // content is short.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .padding(top = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // The spacer is drawn only together with a title, so a message without a title starts
            // right at the top padding.
            if (title != null) {
                title()
                Spacer(Modifier.height(16.dp))
            }
            message()
        }
        // Aligned to the end of the card. The 24.dp top and bottom padding separates the row from
        // the message and closes the card.
        Row(
            modifier = Modifier
                .padding(top = 24.dp, bottom = 24.dp)
                .align(Alignment.End),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            buttons()
        }
    }
}

//endregion [Contents]
