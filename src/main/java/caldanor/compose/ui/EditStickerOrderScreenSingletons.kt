/*
 * Holds two RowScope text lambdas as object fields, one for a button label and one for an app-bar
 * title, so every caller gets the same instance instead of a new lambda on each call.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.theme.TextStyles
import caldanor.editorder.R

object EditStickerOrderScreenSingletons {
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.edit_sticker_order_button),
            style = TextStyles.button,
        )
    }

    /**
     * The title is held to one line and cut off with an ellipsis when too long; the button label
     * has no such limit.
     */
    val appBarLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.edit_sticker_order_title),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle,
        )
    }
}
