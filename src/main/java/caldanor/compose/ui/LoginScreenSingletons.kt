/*
 * Keeps the login button's label content in one object-held lambda, so every use gets the same
 * instance; the text comes from the login module's string resource.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.TextStyles
import caldanor.login.R

internal object LoginScreenSingletons {
    val loginButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.login_button_label),
            style = TextStyles.whiteText16
        )
    }
}
