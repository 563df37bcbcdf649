/*
 * Holds one shared app bar title composable that shows the package detail title string on a single
 * line, ellipsized when it is too long, in the app bar title style.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.theme.TextStyles
import caldanor.R

internal object PackageDetailScreenSingletons {
    val title: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.package_detail_title),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle
        )
    }
}
