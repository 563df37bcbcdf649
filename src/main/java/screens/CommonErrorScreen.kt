/*
 * Renders a full-width error state through BasicInfoScreen with the shared gray text styles, plus
 * a button whose clicks go straight to onReloadClick.
 */
package screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import components.BasicInfoScreen

import resources.R

import app.theme.TextStyles

/**
 * Title and message default to the same string resource, but onReloadClick has no default, so
 * callers must always supply it.
 */
@Composable
internal fun CommonErrorScreen(
    onReloadClick: () -> Unit,
    title: String = stringResource(R.string.error_screen_text),
    message: String = stringResource(R.string.error_screen_text),
    buttonText: String = stringResource(R.string.reload),
) {
    // The action button is rectangular with white text on the primary color, and primary_disabled
    // takes effect only while the button is disabled.
    BasicInfoScreen(
        title = title,
        message = message,
        modifier = Modifier.fillMaxWidth(),
        titleStyle = TextStyles.gray11Text17Aligned,
        messageStyle = TextStyles.gray94Text14Aligned,
        action = {
            Button(
                onClick = onReloadClick,
                shape = RectangleShape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(R.color.primary),
                    contentColor = Color.White,
                    disabledBackgroundColor = colorResource(R.color.primary_disabled),
                ),
                content = {
                    Text(text = buttonText)
                }
            )
        }
    )
}
