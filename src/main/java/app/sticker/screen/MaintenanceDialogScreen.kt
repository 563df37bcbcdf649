/*
 * Shows a maintenance alert with caller-supplied title and body text. The confirm slot holds an
 * optional link button. The dismiss slot always holds one button whose label depends on
 * showCloseLabel. onDismissRequest is empty, so tapping outside or pressing back leaves the dialog
 * open.
 */
package app.sticker.screen

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import resources.R.string as StringIds

@Composable
fun MaintenanceDialogScreen(
    title: String,
    body: String,
    showLinkButton: Boolean,
    openMaintenanceLink: () -> Unit,
    showCloseLabel: Boolean,
    negativeButtonClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AlertDialog(
        onDismissRequest = { /* no-op */ },
        confirmButton = { linkButtonContent(showLinkButton, openMaintenanceLink) },
        modifier = modifier,
        dismissButton = { buttonsContent(negativeButtonClicked, showCloseLabel) },
        title = { titleContent(title) },
        text = { bodyContent(body) },
    )
}

@Composable
private fun linkButtonContent(
    showLinkButton: Boolean,
    openMaintenanceLink: () -> Unit,
) {
    // When this is false the confirm slot stays empty, and openMaintenanceLink cannot be reached
    // from the dialog.
    if (showLinkButton) {
        TextButton(onClick = openMaintenanceLink) {
            Text(text = stringResource(id = StringIds.openMaintenanceLinkLabel))
        }
    }
}

@Composable
private fun buttonsContent(
    negativeButtonClicked: () -> Unit,
    showCloseLabel: Boolean,
) {
    TextButton(onClick = negativeButtonClicked) {
        // If showCloseLabel is true, closeLabel is shown; otherwise negativeButtonLabel is shown.
        // The click callback is the same either way.
        Text(text = stringResource(id = if (showCloseLabel) StringIds.closeLabel else StringIds.negativeButtonLabel))
    }
}

@Composable
private fun titleContent(title: String) {
    Text(title)
}

@Composable
private fun bodyContent(body: String) {
    Text(body)
}
