/*
 * Shows the About screen in a Scaffold. Two value rows use BasicSettingItem's trailing slot to
 * show version text. Three navigation rows hand their taps to the caller's callbacks.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.sticker.component.BasicSettingItem
import app.sticker.component.NavigationSettingItem
import common.R

/**
 * About the app: this build's version and the latest one, then the terms of use, the privacy
 * policy and the licence notices.
 */
@Composable
fun AboutAppScreen(
    appVersion: String,
    latestVersion: String,
    onTermsOfUseClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onLicenseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        topBar = AboutAppTopBar,
    ) { paddings ->
        Column(Modifier.padding(paddings).fillMaxSize()) {
            // The empty onClick keeps the row clickable but does nothing. The version text fills
            // the trailing slot, so it sits at the row's right end.
            BasicSettingItem(stringResource(R.string.about_app_current_version), onClick = {}) { Text(appVersion) }
            BasicSettingItem(stringResource(R.string.about_app_latest_version), onClick = {}) { Text(latestVersion) }
            // The top padding sets the link rows apart from the version rows above.
            NavigationSettingItem(stringResource(R.string.termsOfUseTitle), onTermsOfUseClick, Modifier.padding(top = 16.dp))
            NavigationSettingItem(stringResource(R.string.privacyPolicyTitle), onPrivacyPolicyClick)
            // The last row drops its divider, so no line closes the list.
            NavigationSettingItem(stringResource(R.string.license_title), onLicenseClick, showDivider = false)
        }
    }
}
