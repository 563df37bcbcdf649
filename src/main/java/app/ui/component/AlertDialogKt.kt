/*
 * Shows a modal alert card inside a Compose Dialog, with an optional title, a scrolling body and a
 * row of one or two tinted text buttons. showAlertDialog works out the card width from the screen
 * width, stacks the scrolling text above the button row, and hands each button's label, tone and
 * click handler to alertDialogButton. No state lives here beyond the body's scroll position;
 * closing the dialog is left to the caller through the callbacks.
 */
package app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The dismiss button is drawn only when dismissButtonText is given, and its click falls back to
 * onDismissRequest. By default a tap outside the card does not close it, so onDismissRequest then
 * comes only from the other dismiss paths that DialogProperties leaves on, such as back press.
 */
@Composable
fun showAlertDialog(
    body: String,
    onDismissRequest: (() -> Unit),
    actionButtonText: String,
    onActionButtonClick: () -> Unit,
    title: String? = null,
    actionTone: StatusTone = StatusTone.Normal,
    dismissButtonText: String? = null,
    onDismissButtonClick: () -> Unit = onDismissRequest,
    dismissTone: StatusTone = StatusTone.Normal,
    properties: DialogProperties = DialogProperties(dismissOnClickOutside = false),
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties
    ) {
        val screenConfig = LocalConfiguration.current
        val screenWidth = screenConfig.screenWidthDp
        // Card width: 5/6 of the screen, at most 400dp; the minimum width never exceeds that maximum
        val screenWidthCardWithConstraints = minOf(screenWidth * 5 / 6, 400)
        // Worked numbers: on a 360dp screen the maximum is 300 and the minimum 280; on 320dp the
        // maximum is 266, so the minimum drops to 266 too; on 600dp the maximum is capped at 400
        // and the minimum stays 280.
        val screenWidthCard = minOf(280, screenWidthCardWithConstraints)

        // Padding is applied after the background, so the 24dp side inset sits inside the white
        // rounded card; vertical spacing comes from the inner column's top padding and the button
        // row's padding.
        val dialogBackgroundShadow = Modifier
            .widthIn(min = screenWidthCard.dp, max = screenWidthCardWithConstraints.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(28.dp)
            ).padding(24.dp, 0.dp)

        Column(
            modifier = dialogBackgroundShadow,
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // weight with fill = false lets this text column shrink and scroll when the body is
            // taller than the dialog, which keeps the button row on screen, while a short body
            // takes only the height it needs.
            Column(
                modifier = Modifier
                    .weight(1F, false)
                    .padding(0.dp, 24.dp, 0.dp, 0.dp)
                    .verticalScroll(
                        state = rememberScrollState()
                    ),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(16.dp)

            ){
                if (title != null) {
                    Text(
                        text = title,
                        color = Color.Black,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 32.sp
                    )
                }

                Text(
                    text = body,
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 20.sp
                )
            }

            // The row is pushed to the card's right edge; declaring the dismiss button first
            // places it to the left of the action button.
            Row(
                modifier = Modifier
                    .padding(0.dp, 20.dp)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                if (dismissButtonText != null) {
                    alertDialogButton(
                        text = dismissButtonText,
                        tone = dismissTone,
                        onClick = onDismissButtonClick,
                    )
                }
                alertDialogButton(
                    text = actionButtonText,
                    tone = actionTone,
                    onClick = onActionButtonClick,
                )
            }
        }
    }
}

/**
 * Draws one dialog button whose label color comes from the tone, with fixed padding and type
 * settings so both buttons match.
 */
@Composable
private fun alertDialogButton(
    text: String,
    tone: StatusTone,
    onClick: () -> Unit,
) {
    TextButton(
        onClick = onClick,
        contentPadding = PaddingValues(16.dp, 10.dp),
        content = {
            Text(
                text = text,
                color = tone.color,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }
    )
}
