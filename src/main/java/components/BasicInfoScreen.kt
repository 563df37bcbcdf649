/*
 * A composable info screen: a column with a title, a message and an optional caller-supplied
 * action.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * A centred title and message, with an optional action (a button) below them.
 */
@Composable
fun BasicInfoScreen(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    titleStyle: TextStyle = TextStyle.Default,
    messageStyle: TextStyle = TextStyle.Default,
    action: (@Composable () -> Unit)? = null,
) {
    // Padding is applied after the caller's modifier, so it sits inside any size or background the
    // caller sets.
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(text = title, style = titleStyle, textAlign = TextAlign.Center)
        Text(text = message, style = messageStyle, textAlign = TextAlign.Center)
        // With a null action nothing is drawn below the message.
        action?.invoke()
    }
}
