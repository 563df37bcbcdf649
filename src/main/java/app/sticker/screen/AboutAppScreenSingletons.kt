/*
 * Builds the top app bar as a composable lambda value: a red bar with a back button, a one-line
 * title from a string resource that ends in an ellipsis when too long, 1dp elevation and the
 * standard top app bar window insets.
 */
package app.sticker.screen

import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton

import common.R

val AboutAppTopBar: @Composable () -> Unit = {
    LcsAppBar(
        backgroundColor = Color.Red,
        navigationIcon = {
            LcsAppBarBackButton()
        },
        title = {
            Text(
                text = stringResource(id = R.string.android_qusetion_aboutapp_settings_title),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        elevation = 1.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets
    )
}
