/*
 * Lays out the log-in menu as one centered column and keeps no state of its own. Both clicks go
 * straight to the callbacks, and isShownForRelogin only decides whether the session-ended line
 * appears.
 */
package caldanor.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import caldanor.login.R

/**
 * The log-in menu: the app's mark, the log-in button and the link to the terms of use. When the
 * screen is shown because the session ended, a line above the button says so.
 */
@Composable
fun LoginScreen(
    isShownForRelogin: Boolean,
    onLoginButtonClick: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The background comes before systemBarsPadding, so its color also fills the area behind the
    // system bars. The 24 dp side padding then applies inside the insets.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(R.color.login_background))
            .systemBarsPadding()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The logo's content description is the app name, which is what accessibility services
        // read out.
        Image(
            painter = painterResource(R.drawable.login_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.size(120.dp),
        )
        // This 48 dp gap always separates the logo from whatever comes next: the relogin line, or
        // the button when that line is absent.
        Spacer(modifier = Modifier.height(48.dp))
        // The relogin line carries its own 16 dp bottom padding, so that gap exists only when the
        // line is shown.
        if (isShownForRelogin) {
            Text(
                text = stringResource(R.string.login_relogin_message),
                color = colorResource(R.color.login_text),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }
        // A full-width button, 50 dp high, whose content is the loginButtonLambda held by
        // LoginScreenSingletons.
        Button(
            onClick = onLoginButtonClick,
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.login_button)),
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            content = LoginScreenSingletons.loginButtonLambda,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The clickable comes before the 8 dp padding, so the touch area includes the padding
        // around the link text.
        Text(
            text = stringResource(R.string.login_terms_of_use_link),
            color = colorResource(R.color.login_link),
            textDecoration = TextDecoration.Underline,
            modifier = Modifier
                .clickable(onClick = onTermsOfUseClick)
                .padding(8.dp),
        )
    }
}
