/*
 * Builds modal alert dialogs in Compose. showAlertDialog lays out a white, vertically scrollable
 * column with an optional centered title and an optional HTML message, above a full-width row
 * where the caller places buttons. alertDialogActionButton fills that row: each button takes an
 * equal share of the width and the row's full height, and its label is colored by its ButtonKind.
 * showActionableAlertDialog supplies two such buttons and showInfoPromptAlertDialog supplies one,
 * and both pass onDismissRequest to the buttons, so hiding the dialog is left to the caller.
 */
package app.buttons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.resources.R.string as StringIds
import app.theme.PaletteColors
import app.theme.TextStyles
import app.ui.component.HtmlText

/**
 * Default title style for showAlertDialog and showActionableAlertDialog, so
 * showInfoPromptAlertDialog titles get it through showAlertDialog.
 */
val defaultTextStyle: TextStyle = TextStyle(
    color = PaletteColors.dialogTitle,
    fontSize = 17.sp,
    fontWeight = FontWeight.Bold,
    textAlign = TextAlign.Center
)

// Both buttons close the dialog after running their own action.
@Composable
internal fun showActionableAlertDialog(
    onDismissRequest: () -> Unit,
    onActionClick: () -> Unit,
    title: String,
    text: String?,
    actionButtonText: String,
    dismissAction: () -> Unit = {
    }, // runs before onDismissRequest when the cancel button is clicked
    properties: DialogProperties = DialogProperties(),
    dismissButtonText: String = stringResource(StringIds.cancelButton),
    textStyle: TextStyle = defaultTextStyle,
    buttonType: ButtonKind = ButtonKind.NormalAction,
){
    // The cancel button is emitted first, so it sits on the left. It is always colored as
    // ButtonKind.Cancel, and buttonType affects only the action button.
    showAlertDialog(
        onDismissRequest,
        properties = properties,
        title = title,
        text = text,
        actionButtonContent = {
            alertDialogActionButton(
                dismissButtonText,
                {
                    dismissAction()
                    onDismissRequest()
                },
                ButtonKind.Cancel
            )
            alertDialogActionButton(
                actionButtonText,
                {
                    // If onActionClick throws, onDismissRequest is never reached and the dialog is
                    // not asked to close.
                    onActionClick()
                    onDismissRequest()
                },
                buttonType
            )
        },
        textStyle = textStyle
    )
}

@Composable
fun showAlertDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    title: String? = null,
    text: String? = null,
    textStyle: TextStyle = defaultTextStyle,
    actionButtonContent: @Composable RowScope.() -> Unit
) {
    // The scroll applies to the whole outer column, button row included, so a tall message can
    // push the buttons below the visible area until the user scrolls.
    val scrollState = rememberScrollState()
    // With default DialogProperties, a back press or a tap outside the dialog also calls
    // onDismissRequest, without running dismissAction or any button handler.
    Dialog(onDismissRequest, properties, content = {
        Column(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Adds 36dp above and below the title and message, so with both null an empty 72dp
            // band still appears above the buttons.
            Column(
                modifier = Modifier
                    .padding(vertical = 36.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The two padding calls add up to 8dp below and 20dp on each side of the title.
                title?.let {
                    Text(
                        it,
                        Modifier
                            .padding(bottom = 8.dp)
                            .padding(horizontal = 20.dp),
                        style = textStyle
                    )
                }

                text?.let {
                    // The message is inset more than the title, 42dp against 20dp per side, so it
                    // wraps narrower.
                    HtmlText(
                        it,
                        Modifier
                            .padding(horizontal = 42.dp),
                        PaletteColors.dialogMessage,
                        12.sp,
                        7.sp,
                        TextAlign.Center
                    )
                }
            }
            // IntrinsicSize.Min sizes the row to its tallest button, and each button's
            // fillMaxHeight then stretches it to match. For example, if one label wraps to two
            // lines, both buttons become two lines tall.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
            ) {
                actionButtonContent()
            }
        }
    })
}

@Composable
fun RowScope.alertDialogActionButton(
    text: String,
    onClick: () -> Unit,
    type: ButtonKind,
) {
    // weight(1f) splits the row width evenly, so two buttons get half each and a single button
    // spans the full width.
    Button(
        onClick,
        Modifier
            .weight(1.0f)
            .fillMaxHeight(),
        shape = RectangleShape,
        colors = ButtonDefaults.textButtonColors(backgroundColor = PaletteColors.dialogButton),
    ) {
        // copy swaps only the color of plainText15 for the ButtonKind color and keeps the rest of
        // the style.
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = TextStyles.plainText15.copy(color = type.color),
        )
    }
}

@Composable
fun showInfoPromptAlertDialog(
    onDismissRequest: () -> Unit,
    title: String?,
    text: String?,
    dismissButtonText: String = stringResource(StringIds.dismissButton),
    buttonType: ButtonKind = ButtonKind.NormalAction
) {
    // Passes no properties or textStyle, so the dialog uses default DialogProperties and
    // defaultTextStyle.
    showAlertDialog(
        onDismissRequest,
        title = title,
        text = text,
        actionButtonContent = {
            alertDialogActionButton(
                dismissButtonText,
                {
                    // Dismissing is the only action, so the button behaves the same as a back
                    // press or an outside tap.
                    onDismissRequest()
                },
                buttonType
            )
        }
    )
}
