/*
 * Provides two composable lambdas as object fields: a single-line app-bar title and a notice
 * paragraph. Each is built once, so callers pass the same instance every time.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.TextStyles
import app.theme.PaletteColors.textSecondary as captionTextColor
import caldanor.portraitrights.R

object PortraitRightsContentSingletons {
    /**
     * Ellipsis with maxLines of one stops a long title from wrapping inside the app bar.
     */
    val appBarLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portrait_rights_title),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle,
        )
    }

    /**
     * The LazyItemScope receiver means this can only run as lazy-list item content; the text fills
     * the row width, keeps a 40 dp gap below, and uses textSecondary under its local alias.
     */
    val itemLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.portrait_rights_notice),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 24.dp,
                    top = 16.dp,
                    end = 24.dp,
                    bottom = 40.dp,
                ),
            color = captionTextColor,
            fontSize = 11.sp,
        )
    }
}
