/*
 * Renders a full-width empty state through BasicInfoScreen, with fixed gray text styles and no
 * action.
 */
package screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import components.BasicInfoScreen

import resources.R

import app.theme.TextStyles

/**
 * Both defaults resolve the same string resource, so leaving both out shows the same text twice.
 */
@Composable
internal fun CommonEmptyScreen(
    title: String = stringResource(R.string.empty_screen_text),
    message: String = stringResource(R.string.empty_screen_text),
) {
    BasicInfoScreen(
        title = title,
        message = message,
        modifier = Modifier.fillMaxWidth(),
        titleStyle = TextStyles.gray11Text17Aligned,
        messageStyle = TextStyles.gray94Text14Aligned,
    )
}
