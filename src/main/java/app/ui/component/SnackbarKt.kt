/*
 * Shows snackbar messages from a SnackbarHostState as centered text in a translucent rounded box.
 * snackbarHost passes each queued message to snackbarContent, and a single isError flag picks a
 * dark background with the error text color or a light background with the normal text color. Only
 * the message text is drawn.
 */
package app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors.white as ErrorSnackbarTextColor
import app.theme.textPrimary as SnackbarTextColor

/**
 * The Box fills the width and centers the text, so the message box, capped at 343dp, stays in the
 * middle on wide screens.
 */
@Composable
private fun snackbarContent(
    message: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.Center
    ) {

        // Background and padding sit on the Text itself, so the rounded box wraps the message
        // tightly up to the width cap.
        Text(
            text = message,
            modifier = Modifier
                .widthIn(max = 343.dp)
                .background(
                    if (isError) Color.Black.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.8f),
                    RoundedCornerShape(6.dp)
                )
                .padding(16.dp, 16.dp),
            color = if (isError) ErrorSnackbarTextColor else SnackbarTextColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 18.sp
        )
    }
}

/**
 * isError is fixed per host, not per message, so every snackbar shown while it is true uses the
 * error style; to mix styles, callers need separate hosts or must change the flag.
 */
@Composable
fun snackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    isError: Boolean = false
) {
    // The slot reads only the message from the snackbar data, so any action label the data carries
    // gets no button here.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
        snackbar = {
            snackbarContent(
                message = it.message,
                isError = isError
            )
        }
    )
}
