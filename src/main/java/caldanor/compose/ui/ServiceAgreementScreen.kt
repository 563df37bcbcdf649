/*
 * Shows a terms-of-use page whose content comes from a web view loading termOfUseUrl, with a
 * cancel and an OK button underneath. The screen holds no state of its own: every button forwards
 * straight to a caller callback. The isOKButtonEnabled flag gates only the OK button. The private
 * app bar supplies the back button and a literal title.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.SafeWebView
import palette.R

/**
 * The caller's modifier is applied first, then fillMaxSize and systemBarsPadding, so the whole
 * screen stays clear of the system bars.
 */
@Composable
fun ServiceAgreementScreen(
    termOfUseUrl: String,
    onBackButtonClick: () -> Unit,
    onCancelButtonClick: () -> Unit,
    onOKButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
    isOKButtonEnabled: Boolean = true,
) {
    // The paddings from Scaffold keep the column below the top bar, and an extra 10dp top padding
    // separates the page from it.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .systemBarsPadding(),
        topBar = { ServiceAgreementAppBar(onBackButtonClick = onBackButtonClick) },
    ) { paddings ->
        Column(
            modifier = Modifier
                .padding(paddings)
                .fillMaxSize()
                .padding(top = 10.dp),
        ) {
            // The 1f weight gives the web view all the height the button row does not use, which
            // pins the row to the bottom. The URL is loaded from the update callback rather than
            // at creation.
            SafeWebView(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                update = {
                    loadUrl(termOfUseUrl)
                },
            )

            // The bar's background comes from a color resource, with 10dp padding on every side
            // around the two buttons.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = colorResource(id = R.color.agreement_button_bar_background))
                    .padding(horizontal = 10.dp, vertical = 10.dp),
            ) {
                // Both buttons take weight 1f, so they split the width evenly. Their 5dp end and
                // start paddings add up to a 10dp gap. A null elevation and RectangleShape keep
                // them flat, and the label is a literal rather than a string resource.
                Button(
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(id = R.color.agreement_cancel_button),
                    ),
                    onClick = onCancelButtonClick,
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                        .padding(end = 5.dp),
                    elevation = null,
                    shape = RectangleShape,
                    content = { Text(text = "キャンセル") },
                )

                // When isOKButtonEnabled is false, only this button is disabled, and cancel stays
                // clickable.
                Button(
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = colorResource(id = R.color.agreement_ok_button),
                    ),
                    onClick = onOKButtonClick,
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp)
                        .padding(start = 5.dp),
                    enabled = isOKButtonEnabled,
                    elevation = null,
                    shape = RectangleShape,
                    content = { Text(text = "OK") },
                )
            }
        }
    }
}

/**
 * The bar's title is a literal string, not a resource. The elevation of 2dp gives it a slight
 * shadow over the page.
 */
@Composable
private fun ServiceAgreementAppBar(onBackButtonClick: () -> Unit) {
    LcsAppBar(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = Color.White,
        navigationIcon = {
            LcsAppBarBackButton(onClick = onBackButtonClick)
        },
        title = { Text(text = "利用規約") },
        elevation = 2.dp,
    )
}
