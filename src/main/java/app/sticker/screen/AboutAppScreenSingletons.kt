package app.sticker.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.theme.TextStyles
import app.ui.component.LcsAppBar
import app.ui.component.LcsBackButton

import common.R

/**
 * Held in a top-level val, so one lambda instance is shared by every caller. The title stays on
 * one line and is ellipsized when too long.
 */
val AboutAppTopBar: @Composable () -> Unit = {
    LcsAppBar(
        backgroundColor = Color.Red,
        navigation = {
            LcsBackButton()
        },
        title = {
            Text(
                text = stringResource(id = R.string.android_qusetion_aboutapp_settings_title),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyles.ScreenTitle
            )
        },
        elevation = 1.dp,
        windowInsets = TopAppBarDefaults.windowInsets
    )
}
