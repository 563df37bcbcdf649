/*
 * Holds two row-scoped composable lambdas as single object properties, so every caller receives
 * the same lambda instance for the app bar title slot and the text button content.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import app.theme.TextStyles

import app.R.string as AppStrings

// Content lambdas shared by the select-main-sticker screen
internal object SelectMainStickerSingletons {
    /**
     * Keeps the title to one line and ends it with an ellipsis when it is too long for the bar.
     */
    val appBarTitle: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(AppStrings.selectMainStickerTitle),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle
        )
    }

    val textButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(AppStrings.textButtonLabel),
            style = TextStyles.button
        )
    }
}
