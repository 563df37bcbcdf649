/*
 * Holds two reusable composable slot lambdas for the sellable-area selection screen: a single-line
 * app-bar title that ellipsizes when too long, and a text-button label. Both are RowScope
 * extensions, so they fit Row-based app-bar and button slots.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import res.R

import app.theme.TextStyles

object SellableAreaComposables {
    val appBarTitle: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.select_sellable_area_title),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyles.appBarTitle
        )
    }

    val textButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
                text = stringResource(R.string.sellable_area_text_button),
                style = TextStyles.button
        )
    }
}
