/*
 * Builds the settings list's rows in Compose. NavigationSettingItem reuses BasicSettingItem and
 * only fills its trailing slot with an arrow, so both kinds share padding, text style, tap area
 * and divider. Other callers put their own content in the trailing slot, such as a version text.
 */
package app.sticker.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.sticker.R
import app.theme.PaletteColors

/**
 * One row of the settings list: its text, the notice icon when given (shown only while
 * [tutorialNoticeVisible]) and a divider below unless [showDivider] is false.
 */
@Composable
fun BasicSettingItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    noticeIcon: Painter? = null,
    tutorialNoticeVisible: Boolean = false,
    showDivider: Boolean = true,
    trailing: @Composable () -> Unit = {},
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text, color = PaletteColors.primaryText, fontSize = 15.sp)
            // Both conditions are needed: tutorialNoticeVisible defaults to false, so passing an
            // icon alone shows nothing.
            if (noticeIcon != null && tutorialNoticeVisible) {
                // Color.Unspecified as the tint draws the painter in its own colours instead of
                // tinting it.
                Icon(noticeIcon, contentDescription = null, Modifier.padding(start = 6.dp).size(16.dp), Color.Unspecified)
            }
            // The weighted spacer takes all the width that is left, which pushes the trailing
            // content to the row's end however short the text is.
            Spacer(Modifier.weight(1f))
            trailing()
        }
        if (showDivider) {
            Divider(Modifier.padding(start = 24.dp), color = PaletteColors.mist)
        }
    }
}

/** A settings row that opens another screen: a [BasicSettingItem] with an arrow at its end. */
@Composable
fun NavigationSettingItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
) {
    BasicSettingItem(text, onClick, modifier, showDivider = showDivider) {
        // Unlike the notice icon, the arrow is tinted with the secondary text colour.
        Icon(painterResource(R.drawable.ic_setting_arrow), contentDescription = null, Modifier.size(16.dp), PaletteColors.textSecondary)
    }
}
